/*
 * Shows a message field above a send button in a vertical layout built in code; the button hands
 * the typed text to a plain-text ACTION_SEND app that the user picks.
 */
package tv.danmaku.ijk.media.example.IPTV;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class KontaktForm extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Kontakt");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText mesazhi = new EditText(this);
        mesazhi.setHint("Mesazhi");
        Button dergo = new Button(this);
        dergo.setText("Dergo");
        dergo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                // The text is read at click time, and no recipient or subject is set.
                intent.putExtra(Intent.EXTRA_TEXT, mesazhi.getText().toString());
                // createChooser shows the app picker each time, even when a default app exists.
                startActivity(Intent.createChooser(intent, "Dergo mesazhin"));
            }
        });
        layout.addView(mesazhi);
        layout.addView(dergo);
        setContentView(layout);
    }
}
