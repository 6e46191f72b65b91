/*
 * Base activity that inflates whatever layout a subclass returns from getLayoutResource and, when
 * a home_toolbar view is present, installs it as the action bar with the up arrow shown;
 * setActionBarIcon relies on that toolbar existing.
 */
package quabedor.flippad.activity.main.multi;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import quabedor.flippad.R;

public abstract class HomeActivityToolbar extends AppCompatActivity {

	private Toolbar toolbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(getLayoutResource());

		toolbar = (Toolbar) findViewById(R.id.home_toolbar);
		if (toolbar != null) {
			setSupportActionBar(toolbar);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		
	}

	protected void setActionBarIcon(int iconRes) {
		toolbar.setNavigationIcon(iconRes);
	}

	protected abstract int getLayoutResource();

}
