// Stand-in for the marketing SDK's in-app video view (not served): Android's VideoView.
package com.moengage.inapp.internal.widgets

import android.content.Context
import android.widget.VideoView

class MoEVideoView(context: Context) : VideoView(context)
