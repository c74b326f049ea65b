/*
 * The two player marks; opponent() maps X to O and O to X.
 */
package com.example.game

enum class Mark {
    X,
    O;

    fun opponent(): Mark = if (this == X) O else X
}
