/*
 * Event carrying a text size dimension, with an optional postId.
 */
package com.example.computer.starterandroid.event

class TextSizeEvent(val textSizeDimen: Int, val postId : String = "")
