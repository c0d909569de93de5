/*
 * Keeps one reflectively built port object, constructed with the viewer as its Context, and
 * forwards Offline to it by method name with an empty argument list.
 */
package com.lormerex.android.eonviewer;

import android.content.Context;

/**
 * Creates the VoIP module by name (PortImpl, which creates the SIPClient that the native side
 * drives); without the module the viewer runs on.
 */
class VoIPWrapper {

	private static final String PORT_CLASS = "com.lormerex.android.voip.PortImpl";

	private Object mPort;

	VoIPWrapper(EONViewer viewer) {
		mPort = Utilities.createObject(PORT_CLASS, new Class[] { Context.class }, viewer);
	}

	public void Offline() {
		Utilities.invoke(mPort, PORT_CLASS, "Offline", new Class[0]);
	}
}
