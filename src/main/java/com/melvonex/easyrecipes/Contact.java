/*
 * Holds one mutable record whose fields fall into separate groups marked by a numeric suffix:
 * recipe details (no suffix, plus the search string), a shopping-list ingredient entry (2), a URL
 * and response pair (3), time and note text (4), and story details (5). Each constructor fills one
 * group only, so the other fields keep their defaults: null for strings and 0 for ints. Callers
 * must read the same group they filled. For example, an object built with three strings returns
 * null from getName() and must be read with getName2(). The getters and setters only read and
 * write fields, with no checks or conversion.
 */
package com.melvonex.easyrecipes;

public class Contact {
     
    //private variables
    int _id,_id3,_id4,_sid2,_sid5;
    /**
     * Recipe values such as duration, servings and calories are kept as raw text and never parsed.
     * The int ids declared above start at 0 until a constructor or setter assigns them.
     */
    String _name,_imageurl,_duration,_ingrediants,_directions,_servings,_calory,_nutfacts,_search6;
    /**
     * Filled by the two-string constructor. No constructor sets _id3, so it stays 0 unless setID3
     * is called.
     */
    String _url3,_response3;
    /**
     * _id2 is a String, unlike the int _id of the recipe group. The ingredient fields are filled
     * by the three-string constructor and the story fields by the six-string one.
     */
    String _id2,_name2,_ingrediants2,_storyurl5,_storyimgurl5,_auther5,_autherimg5,_storytitle5,_storydesc5;
    /**
     * No constructor fills this group, so getSETTIME4, getRINGTIME4 and getNOTE4 return null until
     * their setters are called.
     */
    String _settime4,_ringtime4,_note4;
     
    // Empty constructor
    public Contact(){
         
    }
    // constructor
    public Contact(int id, String name, String imageurl, String duration, String ingrediants,String directions,String servings, String calory,String nutfacts){
        // Copies all nine values, id included. Every other group's fields are left at their
        // defaults.
        this._id = id;
        this._name = name;
        this._imageurl = imageurl;
        this._duration = duration;
        this._ingrediants = ingrediants;
        this._directions = directions;
        this._servings = servings;
        this._calory = calory;
        this._nutfacts = nutfacts;
    }
     
    // constructor
    public Contact(String name, String imageurl, String duration, String ingrediants,String directions,String servings, String calory,String nutfacts){
        // Same as the nine-argument form, except _id stays 0 until setID is called.
        this._name = name;
        this._imageurl = imageurl;
        this._duration = duration;
        this._ingrediants = ingrediants;
        this._directions = directions;
        this._servings = servings;
        this._calory = calory;
        this._nutfacts = nutfacts;
    }
    // getting ID
    public int getID(){
        return this._id;
    }
     
    // setting id
    public void setID(int id){
        this._id = id;
    }
     
    // getting name
    public String getName(){
        return this._name;
    }
     
    // setting name
    public void setName(String name){
        this._name = name;
    }
     
    // getting image url
    public String getImageurl(){
        return this._imageurl;
    }
     
    // setting image url
    public void setImageurl(String imageurl){
        this._imageurl = imageurl;
    }
    // getting Duration
    public String getDuration(){
        return this._duration;
    }
     
    // setting Duration
    public void setDuration(String duration){
        this._duration = duration;
    }
    // getting ingrediants
    public String getIngrediants(){
        return this._ingrediants;
    }
     
    // setting ingrediants
    public void setIngrediants(String ingrediants){
        this._ingrediants = ingrediants;
    }
    // getting directions
    public String getDirections(){
        return this._directions;
    }
     
    // setting directions
    public void setDirections(String directions){
        this._directions = directions;
    }
    // getting servings
    public String getServings(){
        return this._servings;
    }
     
    // setting servings
    public void setServings(String servings){
        this._servings = servings;
    }
    // getting calory
    public String getCalory(){
        return this._calory;
    }
     
    // setting calory
    public void setCalory(String calory){
        this._calory = calory;
    }
    // getting nutfacts
    public String getNutfacts(){
        return this._nutfacts;
    }
     
    // setting nutfacts
    public void setNutfacts(String nutfacts){
        this._nutfacts = nutfacts;
    }
    // constructor
    public Contact(String id, String name, String ingrediant){
        // CustomIngAdapter calls this with a recipe id, a recipe name and an ingredient. All three
        // are Strings, so swapping the arguments compiles without error and stores the wrong
        // values.
        this._id2 = id;
        this._name2 = name;
        this._ingrediants2 = ingrediant;
    }


    // getting SID2
    public int getSID2(){
        // No constructor sets _sid2, so this returns 0 unless setSID2 was called.
        return this._sid2;
    }
    // getting ID2
    public String getID2(){
        return this._id2;
    }
    // getting NAME2
    public String getName2(){
        return this._name2;
    }
    // getting ING2
    public String getIng2(){
        return this._ingrediants2;
    }
    // setting sid2
    public void setSID2(int id){
        this._sid2 = id;
    }
    // setting id2
    public void setID2(String id){
        this._id2 = id;
    }
    // setting name2
    public void setName2(String name){
        this._name2 = name;
    }
    // setting ing2
    public void setIng2(String ingrediant){
        this._ingrediants2 = ingrediant;
    }
    // constructor
    public Contact(String url, String response){
        // The number of String arguments alone selects the overload: one fills the search string,
        // two fill this URL and response pair, three fill the ingredient entry and six fill the
        // story fields.
        this._url3 = url;
        this._response3 = response;
    }
    // getting ID3
    public int getID3(){
        return this._id3;
    }
    // getting URL3
    public String getURL3(){
        return this._url3;
    }
    // getting RESPONSE3
    public String getRESPONSE3(){
        return this._response3;
    }
    // setting ID3
    public void setID3(int id){
        this._id3 = id;
    }
    // setting URL3
    public void setURL3(String url){
        this._url3 = url;
    }
    // setting RESPONSE3
    public void setRESPONSE3(String response){
        this._response3 = response;
    }
    // getting ID4
    public int getID4(){
        // Returns 0 unless setID4 was called, since no constructor assigns _id4.
        return this._id4;
    }
    // getting SETTIME4
    public String getSETTIME4(){
        return this._settime4;
    }
    // getting RINGTIME4
    public String getRINGTIME4(){
        return this._ringtime4;
    }
    // getting NOTE4
    public String getNOTE4(){
        return this._note4;
    }
    // setting id4
    public void setID4(int id){
        this._id4 = id;
    }
    // setting settime
    public void setSETTIME4(String id){
        this._settime4 = id;
    }
    // setting ringtime
    public void setRINGTIME4(String id){
        this._ringtime4 = id;
    }
    // setting note
    public void setNOTE4(String id){
        this._note4 = id;
    }
    // constructor
    public Contact(String storyurl, String storyimgurl, String auther, String autherimg, String storytitle,String storydesc){
        // Sets only the six story fields. The recipe, ingredient and other getters return null on
        // an object built this way.
        this._storyurl5 = storyurl;
        this._storyimgurl5 = storyimgurl;
        this._auther5 = auther;
        this._autherimg5 = autherimg;
        this._storytitle5 = storytitle;
        this._storydesc5 = storydesc;
    }

    // getting STORYURL
    public String getStoryurl(){
        return this._storyurl5;
    }
    // getting STORYIMGURL
    public String getStoryimgurl(){
        return this._storyimgurl5;
    }
    // getting AUTHER
    public String getAuther(){
        return this._auther5;
    }
    // getting AUTHERIMG
    public String getAutherimg(){
        return this._autherimg5;
    }
    // getting STORYTITLE
    public String getStorytitle(){
        return this._storytitle5;
    }
    // getting STORYDESC
    public String getStorydesc(){
        return this._storydesc5;
    }
    // setting storyurl
    public void setStoryurl(String storyurl){
        this._storyurl5 = storyurl;
    }
    // setting storyimgurl
    public void setStoryimgurl(String storyimgurl){
        this._storyimgurl5 = storyimgurl;
    }
    // setting auther
    public void setAuther(String auther){
        this._auther5 = auther;
    }
    // setting autherimg
    public void setAutherimg(String autherimg){
        this._autherimg5 = autherimg;
    }
    // setting storytitle
    public void setStorytitle(String storytitle){
        this._storytitle5 = storytitle;
    }
    // setting storydesc
    public void setStorydesc(String storydesc){
        this._storydesc5 = storydesc;
    }



    // constructor
    public Contact(String search){
        // Fills only _search6. getSearches returns this value, and every other String field is
        // null.
        this._search6 = search;
    }

    // getting SEARCHES
    public String getSearches(){
        return this._search6;
    }
    // setting search
    public void setSearches(String search){
        this._search6 = search;
    }
}
