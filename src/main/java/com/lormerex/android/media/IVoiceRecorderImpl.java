/*
 * Holds only the Context passed to its constructor, kept in a private field.
 */
package com.lormerex.android.media;

import android.content.Context;

/**
 * The audio input module that EONViewer hands to the native side; it holds the context it was
 * created with.
 */
public class IVoiceRecorderImpl {

	private Context mContext;

	public IVoiceRecorderImpl(Context context) {
		mContext = context;
	}
}
