package com.ti.msp430.USS.Application;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/*************************************************************************************************************************************
 * This key adapter tracks the key presses from F1 and F2. The user can use these to connect and disconnect
 * 
 *************************************************************************************************************************************/
public class ConnectKeyAdapter extends KeyAdapter {

	@Override
	public void keyTyped(KeyEvent e) {
		e.getKeyChar();
		
		// F1 calls HidConnect and F2 calls HidDisconnect; any other key is ignored.
		if(e.getKeyCode() == KeyEvent.VK_F1){
			Application.appinstance().HidConnect();
		} else if(e.getKeyCode() == KeyEvent.VK_F2){
			Application.appinstance().HidDisconnect();
		}
		
	}

}
