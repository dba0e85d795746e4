/*
 * Contact screen that wires four rows to helpers on MainActivity: one opens a web page, one opens
 * an Instagram profile and two start an email to different addresses. The back arrow and the
 * system back button both close the screen through cikis.
 */
package ixtalix.ahmetyuzlu;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.TableRow;

public class Iletisim extends Activity {
	/**
	 * Kept so the click listeners can pass the activity itself, not the listener, to the
	 * MainActivity helpers.
	 */
	private Context context;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.iletisim);
		context = this;
		TableRow web = findViewById(R.id.web);
		web.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				MainActivity.GitUrl(context, "http://www.flyerapp.example");
			}
		});
		TableRow insta = findViewById(R.id.insta);
		insta.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				MainActivity.openInstagramIntent(context, "flyerapp");
			}
		});
		TableRow info = findViewById(R.id.info);
		info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				MainActivity.sendMail(context, "info@flyerapp.example");
			}
		});
		TableRow kurumsal = findViewById(R.id.kurumsal);
		kurumsal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				MainActivity.sendMail(context, "kurumsal@flyerapp.example");
			}
		});
        AppCompatImageView mGeri = findViewById(R.id.geri);
		mGeri.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cikis();
            }
        });
    }
	
	@Override
	public void onBackPressed() {
		cikis();
	}
    
	/**
	 * Calling overridePendingTransition right after finish makes the close use the slide animation
	 * instead of the default transition.
	 */
	public void cikis(){
		finish();
		overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
	}
}
