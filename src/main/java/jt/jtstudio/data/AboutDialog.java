/*
 * Shows a title-less about dialog with two buttons, both handled by the dialog itself as click
 * listener and told apart by identity: the other-apps button only shows a short toast, and the
 * close button dismisses the dialog.
 */
package jt.jtstudio.data;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import jt.jtstudio.smsutilites.R;

public class AboutDialog extends Dialog implements android.view.View.OnClickListener{

	private Button btn_close;
	private Button btn_otherapp;
	
	public AboutDialog(Context context) {
		super(context);
		// The no-title feature has to be requested before setContentView, or the framework throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.about_dialog);
		btn_close = this.findViewById(R.id.button_close);
		btn_otherapp = this.findViewById(R.id.button_app_other);
		
		btn_close.setOnClickListener(this);
		btn_otherapp.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if(v ==btn_otherapp){
			Toast toast = Toast.makeText(getContext(), "Come back later", Toast.LENGTH_SHORT);
			toast.show();
		}
		if(v==btn_close){
			this.dismiss();
		}
	}
	
}
