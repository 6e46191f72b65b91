/*
 * Signs a stored user out of a remote service and removes the user locally when the server
 * confirms. The code_app extra selects a user row in DatabaseHandler, and that row supplies the
 * user id, email and device code sent with the request. The response body drives the broadcasts: a
 * "wait" message, then success and local deletion on "1", a specific message on "0", or an error
 * when the body is empty or the request fails.
 */
package quabedor.flippad.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import java.io.IOException;
import java.net.URLEncoder;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

import quabedor.flippad.R;
import quabedor.flippad.activity.main.multi.HomeActivityMultiNew;
import quabedor.flippad.database.DatabaseHandler;
import quabedor.flippad.function.Internet;

public class DeconnectionService extends IntentService {
	
		
	public DeconnectionService() {
		super("DeconnectionService");
	}
	private DatabaseHandler dbh;
	public static final String NOTIFICATION = HomeActivityMultiNew.PACKAGE_NAME;
	private String email_user;
	private String id_user;	
	private String code_appli;
	private String code_device;
	
	private HttpClient httpclient;
	private HttpPost httppost;

	
	public static final String MESSAGE = "message";

	public static final String CODE_APP = "code_app";
	
	@Override
	protected void onHandleIntent(Intent intent) {
		// A new database helper is created for each intent, so no state is kept between requests.
		dbh = new DatabaseHandler(getApplicationContext());
		code_appli = intent.getStringExtra(CODE_APP);
		// The same lookup runs three times, once for each field taken from the stored user.
		email_user = dbh.getUserByCodeApp(code_appli).getEmailUser();
		id_user = dbh.getUserByCodeApp(code_appli).getIdUser();
		code_device = dbh.getUserByCodeApp(code_appli).getDeviceCode();
		

		if (Internet.isOnline(getApplicationContext())) {
		
			// Each intent gets its own client, and the finally block below shuts it down.
			httpclient = new DefaultHttpClient();
			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			try {
				httppost = new HttpPost("https://mobile.publisher.example/tools/MM/release.php?uid="+URLEncoder.encode(id_user, "UTF-8")+"&umail="+URLEncoder.encode(email_user, "UTF-8")
						+"&appid="+URLEncoder.encode(code_appli, "UTF-8")+"&tk="+URLEncoder.encode(code_device, "UTF-8"));


				// BasicResponseHandler throws HttpResponseException, which is an IOException, for
				// a status of 300 or above. That lands in the catch below and reports the error
				// message.
				String response = httpclient.execute(httppost, responseHandler);
				
				publishResults(getResources().getString(R.string.deconnect_wait));
				Log.d("DEBUG SERVICE","PASSE 1 : https://mobile.publisher.example/tools/MM/release.php");

				// The body is trimmed, so whitespace or a newline around the code still matches.
				if (response.trim().startsWith("1")){

					// The local user is deleted only after the server confirms with "1", so a
					// failed request keeps the user stored.
					dbh.deleteUserByCode(code_appli);
					
		            publishResults(getResources().getString(R.string.deconnect_succeed));
	    	        Log.d("REPONSE 1",response.toString().trim());
				} 
				else if(response.trim().startsWith("0")){
					publishResults(getResources().getString(R.string.deconnect_message_0));
					Log.d("REPONSE 0",response.toString().trim());
				}
				
				else if(response.isEmpty()){
					publishResults(getResources().getString(R.string.deconnect_error));
					Log.d("REPONSE NULL",response.toString().trim());
				}
			}
			catch(IOException e){
				e.printStackTrace();
				publishResults(getResources().getString(R.string.deconnect_error));
			}
			finally {
				// Runs on success and on failure, so the connections are always released.
				httpclient.getConnectionManager().shutdown();
			}
		}
		else{
			publishResults(getResources().getString(R.string.no_internet_title));
		}
	}

	private void publishResults(String message) {
		Intent intent = new Intent(NOTIFICATION);
		intent.putExtra(MESSAGE, message);
		sendBroadcast(intent);		
	}
}
