/*
 * Declares an empty model class with no fields or behaviour.
 */
package com.example.computer.starterandroid.model

class AdsViewModel
