# Writes placeholder PNGs: one solid shape in one colour each. Usage: placeholder_png.py path:#RRGGBB:circle|square ...
import zlib, struct, sys
def png(path, color, shape="circle", size=48):
    r,g,b = int(color[1:3],16), int(color[3:5],16), int(color[5:7],16)
    rows=[]
    c=(size-1)/2
    for y in range(size):
        row=b'\0'
        for x in range(size):
            inside = shape=="square" or (x-c)**2+(y-c)**2 <= (size/2)**2
            row += bytes([r,g,b,255]) if inside else b'\0\0\0\0'
        rows.append(row)
    raw=b''.join(rows)
    def chunk(t,d): return struct.pack('>I',len(d))+t+d+struct.pack('>I',zlib.crc32(t+d)&0xffffffff)
    open(path,'wb').write(b'\x89PNG\r\n\x1a\n'+chunk(b'IHDR',struct.pack('>IIBBBBB',size,size,8,6,0,0,0))+chunk(b'IDAT',zlib.compress(raw,9))+chunk(b'IEND',b''))
for a in sys.argv[1:]:
    p,c,s=a.split(':'); png(p,c,s)
