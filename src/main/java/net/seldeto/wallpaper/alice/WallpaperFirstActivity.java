/*
 * Shows the install guide screen without a title bar, fills its two text views with the app name
 * and instructions for adding the live wallpaper, and closes itself when the button is tapped.
 */
package net.seldeto.wallpaper.alice;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class WallpaperFirstActivity extends Activity {

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or the framework throws an
		// exception.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.firstlayout);

        TextView tv1 = findViewById(R.id.instaleTitleText);
        tv1.setText("【" + getString(R.string.app_name) + "】" + "ライブ壁紙をインストールしていただき、ありがとうございます！");
        TextView tv2 = findViewById(R.id.instaleText);
        tv2.setText(
      		  "このアプリはライブ壁紙です。\n"
        	+ "ホームへ戻って、画面を長押しすると追加メニューが表示されます。\n"
        	+ "ライブ壁紙一覧から【" + getString(R.string.app_name) + "】を選んで配置してください。"
        );
        
        Button closeBtn  = findViewById(R.id.firstCloseBtn);
        closeBtn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// This closes only this screen; the wallpaper service does not depend on it.
				finish();
			}
		});
    }
	
    @Override
	protected void onDestroy() {
    	super.onDestroy();
    }
}
