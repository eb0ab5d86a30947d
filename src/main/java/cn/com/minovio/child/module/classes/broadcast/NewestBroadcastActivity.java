/*
 * Shows one school notice or class broadcast, loaded by id, with its title, text, voice clip,
 * pictures, comments and a sign-off (acknowledgement) step. onCreate reads the id and type from
 * the intent and builds the list, with a header for the text and a footer for the comments. ok
 * then parses the detail JSON, fills the header and runs either the notice or the broadcast setup.
 * The fields signed and needSign are shared by ok, the scroll listener, sign and the event-bus
 * subscriber, which together decide when a single sign request is posted. EventBus registration in
 * onCreate is paired with unregistration in onDestroy.
 */
package cn.com.minovio.child.module.classes.broadcast;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.Helper;
import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableActivity;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.callback.AuthorizedCallback;
import cn.com.minovio.child.callback.DeleteCallback;
import cn.com.minovio.child.component.HeightListView;
import cn.com.minovio.child.education.OfficialEducation;
import cn.com.minovio.child.module.VoiceClickListener;
import cn.com.minovio.child.module.school.notice.NoticePopupWindow;
import cn.com.minovio.child.util.DateUtils;
import cn.com.minovio.child.util.JSONUtils;
import cn.com.minovio.child.util.UIUtils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class NewestBroadcastActivity extends RefreshableActivity implements View.OnClickListener {
    private PullToRefreshListView listView;
    private BroadcastCommentAdapter commentAdapter;
    private TextView titleText;
    private TextView timeText;
    private TextView teacherText;
    private TextView scopeText;
    private TextView descriptionText, deleteText;
    private ImageView voiceImage;
    private EditText commentEdit;
    private ImageView commentSubmitImage;
    /**
     * Taken from the intent extra "id" (0 if absent) and used in every resource path built here.
     */
    private long messageId;
    private VoiceClickListener voiceClickListener;
    private RelativeLayout commentAddLayout;
    /**
     * 0 means notice and 1 means broadcast; any other value reaches the default branches of the
     * switches below.
     */
    private int type;
    private static final int NOTICE = 0, BROADCAST = 1;
    private JSONullableObject object;
    private HeightListView commentListView;
    /**
     * ScrollHeight holds the picture adapter's view height, read right after its images are set.
     * ScreenHeight is filled in ok. The scroll listener compares the two to decide whether the
     * content fits on one screen.
     */
    private int ScrollHeight = 0, ScreenHeight;
    private BroadcastImageAdapter adapterBroadcast;
    /**
     * Created on the main thread, so handleMessage runs there. This lets the thread started in ok
     * trigger notifyDataSetChanged on the UI thread after ok has returned.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            adapterBroadcast.notifyDataSetChanged();
        }
    };
    /**
     * signed mirrors the server's sign state and is flipped locally as soon as a sign request is
     * sent. needSign says whether the current user has to sign this item at all.
     */
    private boolean signed;
    private boolean isPushParents;
    private boolean isPushTeachers;
    private boolean needSign;

    @Override
    protected String getPath() {
        // Unknown types fall back to the notice path, so type 5 with id 42 gives "/notice2/42".
        // Type 1 with id 42 gives "/broadcast/42".
        switch (type) {
            case NOTICE:
                return "/notice2/" + messageId;
            case BROADCAST:
                return "/broadcast/" + messageId;
            default:
                return "/notice2/" + messageId;
        }
    }

    @Override
    protected boolean getFalureEnable() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_new_broadcast;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The intent must be read before init, because init and getPath both switch on type.
        getIntents();
        // Subscribes refreshBroadCast to the "broadcast_signed" tag. The registration is removed
        // in onDestroy.
        EventBus.getDefault().register(this);
        init();
        setListeners();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        if (voiceClickListener != null) {
            // Stops any voice playback so it does not outlive the screen.
            voiceClickListener.stop();
        }
        cancelToast();
        super.onDestroy();
    }

    private void getIntents() {
        this.messageId = getIntent().getLongExtra("id", 0);
        this.type = getIntent().getIntExtra("type", 0);
    }

    private void init() {
        deleteText = (TextView) findViewById(R.id.add);
        commentAddLayout = (RelativeLayout) findViewById(R.id.comment_add);
        commentEdit = (EditText) findViewById(R.id.broadcast_detail_comment_add);
        commentSubmitImage = (ImageView) findViewById(R.id.broadcast_detail_comment_submit);
        // The header and footer are inflated without a parent and added to the list before
        // setAdapter is called, which older ListView versions require.
        View head = getLayoutInflater().inflate(R.layout.item_broadcasthead, null);
        titleText = (TextView) head.findViewById(R.id.broadcast_title);
        timeText = (TextView) head.findViewById(R.id.broadcast_time);
        teacherText = (TextView) head.findViewById(R.id.broadcast_teacher);
        scopeText = (TextView) head.findViewById(R.id.broadcast_scope);
        descriptionText = (TextView) head.findViewById(R.id.broadcast_content);
        voiceImage = (ImageView) head.findViewById(R.id.broadcast_voice);
        View brodcastComment = getLayoutInflater().inflate(R.layout.item_broadcast_commentlist, null);
        commentListView = (HeightListView) brodcastComment.findViewById(R.id.broadcast_detail_comment);
        listView = (PullToRefreshListView) findViewById(R.id.list);
        listView.getRefreshableView().addHeaderView(head);
        listView.getRefreshableView().addFooterView(brodcastComment);
        // Touching the comment list closes the keyboard. Returning false leaves the touch
        // unconsumed, so the list still scrolls.
        commentAdapter = new BroadcastCommentAdapter(this, new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                UIUtils.closeKeyboard(NewestBroadcastActivity.this);
                return false;
            }
        });
        commentListView.setAdapter(commentAdapter);
        adapterBroadcast = new BroadcastImageAdapter(this, R.layout.list_broadcast_pic);
        listView.setAdapter(adapterBroadcast);
        // Both known types turn off the pull gesture, so the onRefresh listener set in
        // setListeners only fires if the mode is changed elsewhere.
        switch (type) {

            case NOTICE:
                listView.setMode(PullToRefreshBase.Mode.DISABLED);
                break;
            case BROADCAST:
                listView.setMode(PullToRefreshBase.Mode.DISABLED);
                break;
        }
    }

    private void setListeners() {
        commentSubmitImage.setOnClickListener(new commentSubmitClick());
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                refresh();
            }
        });
    }

    @Override
    protected void ok(byte[] json, boolean refresh) {
        // An empty parse result ends in the else branch, which shows a "content not found" toast
        // and closes the activity.
        this.object = new JSONullableObject(json);
        if (object != null && !TextUtils.isEmpty(object.toString())) {
            Log.v("object", object.toString());
            // The server reports the sign state as an int, and only 1 counts as signed.
            signed = object.getInt("signed")==1;
            titleText.setText(object.getString("title"));
            scopeText.setOnClickListener(this);
            timeText.setText(DateUtils.format(Long.valueOf(object.getLong("createTime"))));
            teacherText.setText(object.getString("createTeacherName"));
            // The server's "comment" flag decides whether the comment input row is shown.
            if (object.getBoolean("comment")) {
                commentAddLayout.setVisibility(View.VISIBLE);
            } else {
                commentAddLayout.setVisibility(View.GONE);
            }
            switch (type) {
                case NOTICE:
                    scopeText.setText("学校通知");
                    initNoticeView(object);
                    // For notices, parents must sign when pushParents is set, and teachers who are
                    // not admins must sign when pushTeacher is set. An intent extra "sign" of true
                    // clears the need in both cases, and everyone else never signs. Example: a
                    // parent, pushParents true, no "sign" extra gives needSign true.
                    isPushParents =object.getBoolean("pushParents");
                    isPushTeachers =object.getBoolean("pushTeacher");
                    if (Session.getInstance().isParents()) {
                        if(isPushParents && !getIntent().getBooleanExtra("sign", false)){
                            needSign =true;
                        }else{
                            needSign =false;
                        }
                    } else if (Session.getInstance().isTeacher()&&!Session.getInstance().isTeacherAdmin()) {
                        if(isPushTeachers && !getIntent().getBooleanExtra("sign", false)){
                            needSign =true;
                        }else{
                            needSign =false;
                        }
                    }else{
                        needSign =false;
                    }
                    break;
                case BROADCAST:
                    scopeText.setText("班级通知");
                    initBroadcastView(object);
                    // Every parent gets needSign for a broadcast. sign() still posts nothing
                    // unless the broadcast's own "sign" flag is true.
                    if(Session.getInstance().isParents()){
                        needSign =true;
                    }else{
                        needSign =false;
                    }
                    break;
                default:
                    scopeText.setText(BroadcastHelper.getScope(object));
                    break;
            }
            // Defers the picture adapter refresh through the main-thread handler, after the
            // adapter was given its images in the init methods above.
            new Thread() {
                @Override
                public void run() {
                    handler.sendEmptyMessage(0);
                }
            }.start();
            ScreenHeight = UIUtils.getScreenHeight(this);
            boolean isAutoSign;
            // With 0 or 1 picture, signing happens at once. With 2 or more, for example pic = 3,
            // the scroll listener is installed and signs only after the user scrolls through the
            // content.
            if(object.getInt("pic")<=1){
                isAutoSign =true;
            }else{
                isAutoSign =false;
            }
            if (needSign&&!signed) {
                if(isAutoSign){
                    sign(type);
                }else{
                    listView.getRefreshableView().setOnTouchListener(new TouchListenerImpl());
                }
            }
        } else {
            showToast("内容获取失败(消息是否已被删除？)");
            finish();
        }
    }

    /**
     * Shows the "更多" button, which opens the notice popup with the sign state as it stands at
     * click time. It also wires copy-on-long-press, the voice clip and the notice pictures.
     */
    private void initNoticeView(final JSONullableObject object) {
        deleteText.setVisibility(View.VISIBLE);
        deleteText.setText("更多");
        deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NoticePopupWindow popup = new NoticePopupWindow(v.getContext(), object, NewestBroadcastActivity.this, signed);
                popup.setBackgroundDrawable(new BitmapDrawable());
                popup.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });
        descriptionText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // The description is read again at press time, so a null value passes straight to
                // setClipBoard.
                setClipBoard(object.getString("description"));
                showToast("已复制到剪贴板");
                return false;
            }
        });
        // The voice listener is created only once, so later reloads keep the first URL and file.
        // The URL joins the school id and notice id. The file is a local "<id>.amr" path under
        // "notice".
        if (voiceClickListener == null) {
            File file = new File(Helper.getPath("notice", object.getLong("id") + ".amr"));
            String url = OfficialEducation.CHILD_SPRING_FILE_IMGURL + "/" + Session.getInstance().getSchoolId() + "/notice/" + object.getLong("id") + "/voice.amr";
            voiceClickListener = new VoiceClickListener(this, voiceImage, null, null, object.getInt("voiceLength"), url, file);
            voiceImage.setOnClickListener(voiceClickListener);
            voiceImage.setOnLongClickListener(voiceClickListener);
        }
        int voice = object.getInt("voiceLength");
        // A zero length leaves the voice icon as laid out; a nonzero length makes it visible, and
        // nothing here hides it again.
        if (voice != 0) {
            voiceImage.setVisibility(View.VISIBLE);
        }
        String des;
        if (object.getString("description") == null) {
            des = "";
        } else {
            des = object.getString("description");
        }
        descriptionText.setText(des);
        // Notice pictures use the old path scheme keyed by createTime. Broadcasts use
        // setSchoolImage keyed by updateTime.
        adapterBroadcast.setOldPathSchoolImage("notice", object.getLong("id"), object.getInt("pic"), object.getLong("createTime"));
        ScrollHeight = adapterBroadcast.getViewHeight();
    }

    /**
     * Builds the action button by role, wires the voice clip and pictures, and loads the comment
     * list. For teachers, sign-required broadcasts get a "更多" popup and others get a "删除" button.
     * For parents, sign-required broadcasts get "请签收", or a disabled "已签收" once signed.
     */
    private void initBroadcastView(final JSONullableObject object) {
        String des;
        if (object.getString("description") == null) {
            des = "";
        } else {
            des = object.getString("description");
        }
        descriptionText.setText(des);
        descriptionText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                setClipBoard(object.getString("description"));
                showToast("已复制到剪贴板");
                return false;
            }
        });
        if (Session.getInstance().isTeacher()) {
            if (object.getBoolean("sign")) {
                deleteText.setText("更多");
                deleteText.setVisibility(View.VISIBLE);
                deleteText.setOnClickListener(new moreClick());
            } else {
                deleteText.setText("删除");
                deleteText.setVisibility(View.VISIBLE);
                deleteText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // After confirmation a DELETE is sent to "/broadcast/<id>". When the
                        // callback's more() runs, the activity closes with RESULT_CANCELED.
                        new AlertDialog.Builder(v.getContext()).setTitle("删除公告").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                HttpAsyncTask task = new HttpAsyncTask(v.getContext());
                                task.setPath("/broadcast/" + messageId);
                                task.setMessage("删除中...");
                                task.delete(new DeleteCallback(v.getContext()) {
                                    @Override
                                    protected void more() {
                                        setResult(RESULT_CANCELED);
                                        finish();
                                    }
                                });
                            }
                        }).setNegativeButton("取消", null).show();
                    }
                });
            }
        } else if (Session.getInstance().isParents()) {
            if (object.getBoolean("sign")) {
                deleteText.setVisibility(View.VISIBLE);
                if (!signed) {
                    deleteText.setText("请签收");
                    deleteText.setOnClickListener(new signClick());
                } else {
                    // Disables the button so a signed parent cannot post another sign request.
                    deleteText.setClickable(false);
                    deleteText.setText("已签收");
                }
            }
        }
        if (voiceClickListener == null) {
            File file = new File(Helper.getPath("broadcast", object.getLong("id") + ".amr"));
            String url = OfficialEducation.CHILD_SPRING_FILE_IMGURL + "/" + Session.getInstance().getSchoolId() + "/broadcast/" + object.getLong("id") + "/voice.amr";
            voiceClickListener = new VoiceClickListener(this, voiceImage, null, null, object.getInt("voiceLength"), url, file);
            voiceImage.setOnClickListener(voiceClickListener);
            voiceImage.setOnLongClickListener(voiceClickListener);
        }
        int voice = object.getInt("voiceLength");
        if (voice != 0) {
            voiceImage.setVisibility(View.VISIBLE);
        }
        adapterBroadcast.setSchoolImage("broadcast",object.getLong("id"), object.getInt("pic"), object.getLong("updateTime"));
        ScrollHeight = adapterBroadcast.getViewHeight();
        // Comments come from a separate request that asks for page 0 with 100 rows, so at most the
        // first 100 comments appear.
        HttpAsyncTask task = new HttpAsyncTask(this);
        task.setPath("/broadcastComment");
        task.addParameter("page", "0");
        task.addParameter("rows", "100");
        task.addParameter("broadcastId", Long.toString(messageId));
        task.get(new AuthorizedCallback(this, listView) {
            @Override
            public void logined(byte[] json) {
                // Replaces the whole comment list with the response rather than appending to it.
                getAdapter().setList(JSONUtils.nullableList(json));
                getAdapter().notifyDataSetChanged();
            }
        });
    }

    /**
     * Gives the comment callback access to the footer's comment adapter.
     */
    protected AbstractAdapter getAdapter() {
        return commentAdapter;
    }

    @Override
    public void onClick(View v) {
        // scopeText gets this listener only in ok, after object is set, so object is non-null
        // here. Only item type 1 opens a dialog with the scope text; other types do nothing.
        if (v == scopeText) {
            switch (object.getInt("type")) {
                case 1:
                    new AlertDialog.Builder(v.getContext()).setTitle(BroadcastHelper.getScope(object)).setNegativeButton("我知道了", null).show();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * On Honeycomb and later the text goes in as plain-text ClipData. Older devices use the legacy
     * text clipboard service.
     */
    @SuppressLint("NewApi")
    public void setClipBoard(String str) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ClipboardManager cmb = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("label", str);
            cmb.setPrimaryClip(clip);
        } else {
            android.text.ClipboardManager cmb = (android.text.ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
            cmb.setText(str);
        }
    }

    // Signs the message once the user has scrolled through its content.
    private class TouchListenerImpl implements View.OnTouchListener {

        /**
         * Acts only on ACTION_MOVE and always returns false, so list scrolling is unaffected. If
         * ScreenHeight is larger than ScrollHeight (say 1920 against 800), any move while scrollY
         * is 0 signs. Otherwise the last item must be visible with its bottom inside the view.
         * Both cases also require needSign and not yet signed.
         */
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    int scrollY = view.getScrollY();
                    int height = view.getHeight();
                    int scrollViewMeasuredHeight = ScrollHeight;
                    if (ScreenHeight > scrollViewMeasuredHeight) {
                        if (scrollY == 0 && !signed && needSign) {
                            sign(type);
                            // This branch only runs while signed is false, so flipping sets it
                            // true before the async request returns and stops further moves from
                            // posting again.
                            signed = !signed;
                            ((ListView)listView.getRefreshableView()).setOnTouchListener(new TouchListenerImpl());
                        }
                    } else {
                        ListView list = (ListView) view;
                        // getChildAt can return null when the list has no children, which the null
                        // check below guards.
                        View last = list.getChildAt(list.getChildCount() - 1);
                        if (last != null && list.getLastVisiblePosition() == list.getCount() - 1 && last.getBottom() <= height && !signed && needSign) {
                            sign(type);
                            signed = !signed;
                            ((ListView)listView.getRefreshableView()).setOnTouchListener(new TouchListenerImpl());
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    break;
            }
            return false;
        }
    }

    /**
     * Posts the sign request for the given type. The notice id and broadcast id are read from the
     * intent extra, which is the same value as messageId.
     */
    private void sign(int type) {
        HttpAsyncTask task = new HttpAsyncTask(this);
        switch (type) {
            case NOTICE:
                task.setPath("/noticeSign");
                // For notices the task's failure handling is turned off, and failure() below shows
                // its own toast with the response body appended.
                task.setFalureEnable(false);
                if (Session.getInstance().isParents()){
                    // Only parents send a studentId with the notice sign.
                    task.addParameter("studentId", Session.getInstance().getStudentId());
                }
                task.addParameter("noticeId", Long.toString(getIntent().getLongExtra("id", 0)));
                task.post(new HttpAsyncTask.Callback() {
                    @Override
                    public void success(int statusCode, byte[] json) {
                        // "broadcast_refresh" is for other screens. "broadcast_signed" also
                        // reaches refreshBroadCast in this activity, which sets signed.
                        EventBus.getDefault().post(true, "cn.com.minovio.child.module.classes.broadcast_refresh");
                        EventBus.getDefault().post(true, "cn.com.minovio.child.module.classes.broadcast_signed");
                    }

                    @Override
                    public void failure(int statusCode, byte[] json) {
                        showToast("签收失败" + new String(json));
                    }
                });
                break;
            case BROADCAST:
                if (Session.getInstance().isParents()) {
                   // Broadcasts are signed only by parents and only when the broadcast requires
                   // it. The button is disabled while the request runs and re-enabled on failure.
                   if( object.getBoolean("sign")){
                       deleteText.setClickable(false);
                       task.setPath("/broadcastSign");
                       task.addParameter("broadcastId", Long.toString(getIntent().getLongExtra("id", 0)));
                       task.post(new HttpAsyncTask.Callback() {
                           @Override
                           public void success(int statusCode, byte[] json) {
                               showToast("签收成功");
                               deleteText.setText("已签收");
                               EventBus.getDefault().post(true, "cn.com.minovio.child.module.classes.broadcast_refresh");
                               signed = true;
                           }

                           @Override
                           public void failure(int status, byte[] json) {
                               deleteText.setClickable(true);
                               showToast("签收失败");
                           }
                       });
                   }
                }
                break;
        }
    }

    /**
     * Runs for any "broadcast_signed" post, including the one this activity sends after a notice
     * sign. It only sets the local flag and changes no views.
     */
    @Subscriber(tag = "cn.com.minovio.child.module.classes.broadcast_signed")
    public void refreshBroadCast(boolean b) {
        signed = true;
    }

    /**
     * Sends a new comment for this broadcast. On success it clears the input, hides the keyboard
     * and reloads.
     */
    class commentSubmitClick implements View.OnClickListener {
        @Override
        public void onClick(final View v) {
            String str = commentEdit.getText().toString();
            // Empty input shows the required-field error on the edit box and sends nothing.
            if (TextUtils.isEmpty(str)) {
                commentEdit.setError(getString(R.string.error_field_required));
            } else {
                HttpAsyncTask task = new HttpAsyncTask(v.getContext());
                task.setPath("/broadcastComment");
                task.setMessage("保存中...");
                task.addParameter("broadcastId", "" + messageId);
                // The text is read from the field again instead of reusing str; both reads happen
                // in the same click.
                task.addParameter("description", commentEdit.getText().toString());
                task.post(new HttpAsyncTask.Callback() {
                    @Override
                    public void success(int statusCode, byte[] json) {
                        showToast("保存成功！");
                        commentEdit.setText("");
                        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                        refresh();
                    }

                    @Override
                    public void failure(int statusCode, byte[] json) {
                        showToast("保存失败！");
                    }
                });
            }
        }
    }

    /**
     * Asks for confirmation, then sends a DELETE to "/broadcast/<id>" with the default
     * DeleteCallback. The activity stays open afterwards.
     */
    class deleteClick implements View.OnClickListener {
        @Override
        public void onClick(final View v) {
            new AlertDialog.Builder(v.getContext()).setTitle("删除广播").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    HttpAsyncTask task = new HttpAsyncTask(v.getContext());
                    task.setPath("/broadcast/" + messageId);
                    task.setMessage("删除中...");
                    task.delete(new DeleteCallback(v.getContext()));
                }
            }).setNegativeButton("取消", null).show();
        }
    }

    class moreClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The popup gets the id from the intent extra, not from the loaded JSON.
            BroadcastPopupWindow popup = new BroadcastPopupWindow(v.getContext(), getIntent().getLongExtra("id", 0), NewestBroadcastActivity.this);
            popup.setBackgroundDrawable(new BitmapDrawable());
            popup.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    /**
     * The parent's manual sign button for broadcasts. It disables itself during the request, shows
     * "已签收" and posts the refresh event on success, and is re-enabled on failure.
     */
    class signClick implements View.OnClickListener {

        @Override
        public void onClick(final View v) {
            deleteText.setClickable(false);
            HttpAsyncTask task = new HttpAsyncTask(v.getContext());
            task.setPath("/broadcastSign");
            task.addParameter("broadcastId", Long.toString(getIntent().getLongExtra("id", 0)));
            task.post(new HttpAsyncTask.Callback() {
                @Override
                public void success(int statusCode, byte[] json) {
                    showToast("签收成功");
                    deleteText.setText("已签收");
                    EventBus.getDefault().post(true, "cn.com.minovio.child.module.classes.broadcast_refresh");
                }

                @Override
                public void failure(int status, byte[] json) {
                    deleteText.setClickable(true);
                    showToast("签收失败");
                }
            });
        }
    }

}
