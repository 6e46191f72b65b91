/*
 * An IntentService whose onHandleIntent is empty, so each intent it receives is handled with no
 * effect.
 */
package quabedor.flippad.service;

import android.app.IntentService;
import android.content.Intent;

public class DisplayService extends IntentService {

	public DisplayService() {
		super("DisplayService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		
	}

}
