/*
 * Holds one search category's title, colour, optional image and type string.
 */
package com.example.awaazadmain.ui.adapter

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes

data class SearchCategory(
    val title: String,
    @ColorRes val colorResId: Int,
    @DrawableRes val imageResId: Int? = null,
    val type: String
)
