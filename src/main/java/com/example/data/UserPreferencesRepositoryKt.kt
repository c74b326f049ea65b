@file:JvmName("UserPreferencesRepositoryKt")

package com.example.data

import android.content.Context
import androidx.datastore.preferences.preferencesDataStore

// Extension to easily get the DataStore for preferences
internal val Context.ticTacToePrefs by preferencesDataStore(name = "tic_tac_toe_prefs")
