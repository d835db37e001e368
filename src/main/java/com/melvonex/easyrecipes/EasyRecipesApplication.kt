/*
 * Application class for the app, inheriting all behavior from BaseApplication.
 */
package com.melvonex.easyrecipes

import library.BaseApplication

class EasyRecipesApplication : BaseApplication()
