package com.example.game

/** Indices of the cells in a winning line, together with which mark won it. */
data class WinLine(val indices: List<Int>, val winner: Mark)
