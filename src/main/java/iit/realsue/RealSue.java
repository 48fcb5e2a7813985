/*
 * Android chat screen. On its first creation it gives app.root a default and starts a single
 * BotRunner thread, which later instances reuse through a static field. It then wires up typed
 * input, speech recognition, and the replay and exit buttons. User lines and bot replies are
 * formatted as HTML and kept in a static history capped at MAX_LINE, so a recreated activity can
 * redraw them. The bot thread calls chatResponse; triggerTextUpdate buffers text under the monitor
 * and posts this Runnable, whose run drains the buffer on the UI thread.
 */
package iit.realsue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.admob.android.ads.AdView;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class RealSue extends Activity implements Runnable {

    /**
     * Matched in onActivityResult to recognise the speech result.
     */
    private static final int VOICE_RECOGNITION_REQUEST_CODE = 1234;
    private static final int MAX_LINE = 20;
    private TextView displayer;
    private EditText kbinput;
    private ScrollView scroller;
    private AdView adview;
    private Button replayButton;
    private Button exitButton;
    private ImageButton talkButton;
    private String chatBotName;
    /**
     * Created while the activity is constructed on the UI thread, so its posts run there.
     */
    private Handler mHandler = new Handler();
    /**
     * Static, so the bot thread outlives a recreated activity; each onCreate rebinds it with
     * setActivity.
     */
    static BotRunner bot;
    static Vector<String> history = new Vector<String>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (bot == null) {

            String s = System.getProperty("app.root");
            // A value already set is kept.
            if (s == null) System.setProperty("app.root", "/sdcard/iit");

            System.setProperty("android.activity", this.getClass().getName());
            bot = new BotRunner(getApplication());
            new Thread(bot).start();
        }
        bot.setActivity(this);
        setContentView(R.layout.main);


        chatBotName = getString(R.string.app_name);

        talkButton = (ImageButton) findViewById(R.id.talk_button);
        replayButton = (Button) findViewById(R.id.replay_button);
        exitButton = (Button) findViewById(R.id.exit_button);
        displayer = (TextView) findViewById(R.id.displayer);
        kbinput = (EditText) findViewById(R.id.input);

        scroller = (ScrollView) findViewById(R.id.chatbox_scroll);
        adview = (AdView) findViewById(R.id.ad);

        adview.setRequestInterval(20);

        displayer.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // ScrollView clamps the large offset to the bottom. Posting lets it run
                        // after the new text is laid out.
                        scroller.scrollTo(0, 1000000);
                    }
                });
            }
        });

        replayButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                bot.replay();
            }
        });

        talkButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                if (bot == null) return;
                startVoiceRecognitionActivity();
            }
        });

        exitButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Ends the whole process, bot thread included.
                System.exit(0);
            }
        });


        kbinput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Each editor action sends the current text, which is not cleared. Returning false
                // leaves default handling in place.
                interaction(v.getText().toString());
                return false;
            }
        });

        // Disable button if no recognition service is present

        PackageManager pm = getPackageManager();
        List<ResolveInfo> activities = pm.queryIntentActivities(
                new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
        // No activity answering the recognize-speech intent means no voice input, so the talk
        // button is disabled.
        if (activities.size() == 0) {
            talkButton.setEnabled(false);
        }

        // Redraws kept lines, for example after the activity is recreated.
        StringBuilder s1 = new StringBuilder();
        for (String h : history)
            s1.append(h);
        triggerTextUpdate(s1.toString());
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus){
        super.onWindowFocusChanged(hasFocus);
        System.err.println("onWindowFocusChanged");
        // The talk button's drawable must be an AnimationDrawable. It is started here because the
        // window is attached by now.
        AnimationDrawable b = (AnimationDrawable) talkButton.getDrawable();
        b.start();
    }

    /**
     * Fire an intent to start the speech recognition activity.
     */
    private void startVoiceRecognitionActivity() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, chatBotName);
        startActivityForResult(intent, VOICE_RECOGNITION_REQUEST_CODE);
    }

    /**
     * Handle the results from the voice recognition activity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == VOICE_RECOGNITION_REQUEST_CODE && resultCode == RESULT_OK) {

            ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if (matches != null && matches.size() > 0) {
                // The top match is echoed into the input box and sent like typed text.
                kbinput.setText(matches.get(0));
                interaction(matches.get(0));
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    void interaction(String input) {
        show("You said", input, false);
        bot.addInput(input);
    }

    public void chatResponse(String out) {
        show(chatBotName, out, true);
    }

    public void show(String name, String message, boolean br) {
        // For example, ("You said", "hi") gives "<i>You said</i> : hi<br>"; bot replies get a
        // second <br> as a blank line.
        String text = "<i>" + name + "</i> : " + message + "<br>";
        if (br) text += "<br>";

        // Dropping the oldest entries first means history holds at most MAX_LINE, which is 20,
        // after the add.
        while (history.size() >= MAX_LINE)
            history.remove(0);

        history.add(text);

        triggerTextUpdate(text);
    }

    /**
     * Guarded by this object's monitor; it is shared between the bot thread and the UI thread.
     */
    String to_append = null;

    public synchronized void triggerTextUpdate(String t) {
        // Strings that arrive before the handler runs are joined, so none is lost.
        to_append = to_append == null ? t : to_append + t;
        // One post per call. Runs that find the buffer already drained do nothing.
        mHandler.post(this);
    }

    @Override
    public void run() {
        String s;
        synchronized (this) {
            // Takes and clears the buffer under the lock. Appending happens outside it, on the UI
            // thread.
            s = to_append;
            to_append = null;
        }
        if (s != null && s.length() > 0)
            displayer.append(Html.fromHtml(s));
    }

}
