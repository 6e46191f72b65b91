/*
 * Checks a login against a remote authentication endpoint on an IntentService worker thread and
 * reports the outcome by broadcast. The login and password extras go into a GET URL, with the
 * login URL-encoded and the password sent as an MD5 hex digest. Only the first line of the
 * response is read. When online and the read succeeds, publishResults first sends a "wait" message
 * and then one outcome message. The outcome depends on whether the line starts with "result=1",
 * equals "result=2", or is anything else. Receivers listen on the NOTIFICATION action for the
 * MESSAGE and "newLogin" extras.
 */
package quabedor.flippad.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;

import quabedor.flippad.R;
import quabedor.flippad.activity.main.connection.AccountActivity;
import quabedor.flippad.function.Internet;

public class ConnectionService extends IntentService {

	public ConnectionService() {
		super("ConnectionService");
	}

	private HttpClient httpclient;
	private HttpPost httppost;

	/**
	 * Broadcast action, shared with the account screen so that it receives the results.
	 */
	public static final String NOTIFICATION = AccountActivity.PACKAGE_NAME;
	private String id;
	private String pass;

	/**
	 * Keys of the extras the incoming intent must carry.
	 */
	public static final String ID = "id";
	public static final String PASSWORD = "password";

	public static final String PLIST = "plist";

	public static final String MESSAGE = "message";

	public static final String CODE_DEV = "code_dev";
	public static final String CODE_APP = "code_app";

	private String id_user;
	private String last_name_user;
	private String first_name_user;
	private String email_user;
	private String start_date_user;
	private String end_date_user;



	@Override
	protected void onHandleIntent(Intent intent) {
		id = intent.getStringExtra(ID);
		pass = intent.getStringExtra(PASSWORD);

		
		if (Internet.isOnline(getApplicationContext())) {
			URL url = null;
			try {
				// The password is hashed by md5 before it goes into the query string, so the plain
				// password is never placed in the URL.
				url = new URL("https://mobile.publisher.example/saveurs/auth.php?app_id=YOUR_APP_ID&user_login="+URLEncoder.encode(id, "UTF-8")+"&user_password="+md5(pass));
			} catch (MalformedURLException | UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			
			Log.d("caca", url.getHost());
	        HttpURLConnection conn = null;
			try {
				conn = (HttpURLConnection) url.openConnection();
			} catch (IOException e1) {
				e1.printStackTrace();
			}

	        InputStream is;
	        String line="";
			try {
				is = (InputStream)conn.getContent();
		
				InputStreamReader isr = new InputStreamReader(is);


				BufferedReader in = new BufferedReader(isr);
				// The server's answer is expected on a single line, so anything after the first
				// line is ignored.
				line = in.readLine();
				in.close();
				conn.disconnect();
				// An empty body is no answer, like any other the checks below do not know.
				if (line == null) {
					line = "";
				}

					// Sent after the response is read, so receivers get this message right before
					// the outcome message.
					publishResults(getResources().getString(R.string.connect_wait),"");
		
					Log.d("caca", line);
		
		
					try {
			            if (line.startsWith("result=1")){
				        	String email = line.split("&email=")[1];
			            	
				        	publishResults("Vous êtes connectés. Attention, votre identifiant sera désormais votre adresse e-mail.",email);
			            }
				        else if (line.equals("result=2")){
				        	publishResults(getResources().getString(R.string.connect_succeed),"");
				        }
						else {
			            	publishResults(getResources().getString(R.string.connect_error_empty),"");
		
			            }
					}
					catch ( Exception e ) {
						Log.d("DEBUG SERVICE","PASSE 3");
						publishResults(getResources().getString(R.string.connect_error_empty),"");
					}
				} catch (IOException e) {
					Log.d("DEBUG SERVICE","PASSE 4");
					e.printStackTrace();
				}
				
					
	        }
			
			else{
				// When offline, no request is made and only this message is broadcast.
				publishResults(getResources().getString(R.string.no_internet_title),"");
			}

		
	}

	/**
	 * An empty newLogin tells receivers that no new identifier was returned.
	 */
	private void publishResults(String message, String newLogin) {
		Intent intent = new Intent(NOTIFICATION);
		
		intent.putExtra(MESSAGE, message);
		intent.putExtra("newLogin", newLogin);
		sendBroadcast(intent);
		Log.d("DEBUG SERVICE","INTENT "+NOTIFICATION+" et "+message);
	}


	/**
	 * Returns the 32-character lowercase hex MD5 of the default-charset bytes of s, or null if MD5
	 * is not available.
	 */
	public String md5(String s) {
	    MessageDigest digest;
	    try {
	        digest = MessageDigest.getInstance("MD5");
	        digest.update(s.getBytes());
	        byte messageDigest[] = digest.digest();

	        // Signum 1 keeps the value positive, so toString gives no minus sign.
	        BigInteger bigInt = new BigInteger(1,messageDigest);
            String hashtext = bigInt.toString(16);
            // toString drops leading zeros. For example, a digest whose first byte is 0x0a prints
            // as 31 hex digits, so one "0" is added in front.
            while(hashtext.length() < 32 ){
              hashtext = "0"+hashtext;
            }
            return hashtext;

	        
	    } catch (NoSuchAlgorithmException e) {
			Log.e("MD5", e.getLocalizedMessage());
			return null;
	    }
	}
}
