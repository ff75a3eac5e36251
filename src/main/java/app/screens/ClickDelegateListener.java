/*
 * Forwards a click on any view to the host fragment's tryShare method and ignores which view was
 * clicked.
 */
package app.screens;

import android.view.View;

class ClickDelegateListener implements View.OnClickListener {
	
	final DiarySharingFragment host;

	ClickDelegateListener( DiarySharingFragment host) {
		this.host = host;
	}
	
	
	@Override
    public void onClick(View v) {
    	      	
    
    		
		host.tryShare();
		
    	}
}
