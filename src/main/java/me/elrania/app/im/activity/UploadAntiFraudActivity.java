/*
 * Activity whose only work is to start AntiFraudMgr's collection when it is created; it sets no
 * layout and never finishes itself.
 */
package me.elrania.app.im.activity;

import android.os.Bundle;

import me.elrania.app.im.antifraud.AntiFraudMgr;

public class UploadAntiFraudActivity extends DTActivity {
	
	public final void uploadAntiFraudData(){
		AntiFraudMgr.getInstance().startCollect();
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UploadAntiFraudActivity.this.uploadAntiFraudData();
    }    
    
}
