package com.elrotia.sampleauthenticator.PatternModule

import android.content.Context
import android.util.AttributeSet
import android.view.View

/**
 * The pattern screens declare fields of this type and use none of them.
 */
class ConnectPatternView(context: Context, attrs: AttributeSet? = null) : View(context, attrs)
