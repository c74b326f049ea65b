/*
 * Groups a status label with its accent, container color and optional icon resource.
 */
package com.example.ui.components

import androidx.compose.ui.graphics.Color

private data class StatusVisual(
    val text: String,
    val accent: Color,
    val container: Color,
    val iconRes: Int?
)
