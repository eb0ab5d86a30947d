/*
 * A form where a parent hands in homework as text, up to nine images and recorded voice clips.
 * Images come back from the capture screen through onActivityResult and live in picAdapter's list.
 * Voice clips arrive as EventBus events and are appended to voiceFileList and voiceFileTimeList,
 * which must stay index-aligned because tap, delete and submit all address both by the same
 * position. Tapping a clip plays it through a single MediaPlayer, and long-pressing deletes it.
 * submit posts everything in one request; onDestroy deletes any recorded files still listed,
 * whether or not they were sent.
 */
package cn.com.minovio.child.module.classes.course.exercisebook;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.minovio.child.FormActivity;
import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.R;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.component.CaptureImageActivity;
import cn.com.minovio.child.module.DeleteImageActivity;
import cn.com.minovio.child.module.ImageFileNoAddAdapter;
import cn.com.minovio.child.module.VoiceAdapter;
import cn.com.minovio.child.util.UIUtils;
import cn.com.minovio.child.widget.squarelayout.SquareGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.TextUtils;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

//提交作业
public class SubmitExerciseActivity extends FormActivity {

    protected static final String NAME = "addexercise";
    /**
     * Upper bound on attached images; the capture screen is told how many of these slots are still
     * free.
     */
    private static final int IMAGE_NUM = 9;
    /**
     * Width and height handed to the capture screen as its "w" and "h" extras.
     */
    private static final int IMAGE_W = 400;
    private static final int IMAGE_H = 400;
    /**
     * Holds one entry per recorded clip, in the same order as voiceFileTimeList.
     */
    private List<File> voiceFileList;     //创建语音文件格式的list去接收上传的语音文件
    private List<String> voiceFileTimeList;//创建语音录制的时间长度list
    /**
     * Stays empty when the launching intent has no homeworkId; it is still sent as newhomeworkId
     * on submit.
     */
    private String homeworkId = "";
    private EditText content;
    private ImageView picIv;
    private ImageView voiceIv;
    private SquareGridView photoGridView;
    private GridView voiceGridView;
    private ImageFileNoAddAdapter picAdapter;
    private VoiceAdapter voiceAdapter;
    public static final int REQUEST_CODE_CAPTURE_IMAGE = 1;
    private TextView submitImage;
    //录制时间
    private int mVoiceLength = 0;
    /**
     * Animation of the clip currently playing, kept so stopPlay can stop it.
     */
    private AnimationDrawable animationDrawable;
    /**
     * Non-null only while a clip is loaded; stopPlay releases it and sets it back to null.
     */
    private MediaPlayer mediaPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lets refreVoiceGridView receive recording events; it is undone in
        // onDestroy.
        EventBus.getDefault().register(this);
        voiceFileList = new ArrayList<File>();
        voiceFileTimeList = new ArrayList<String>();
        // Apache's TextUtils.isEmpty treats a missing (null) extra the same as an empty one.
        if(!TextUtils.isEmpty(getIntent().getStringExtra("homeworkId"))){
            homeworkId = getIntent().getStringExtra("homeworkId");
        }else{
            homeworkId = "";
        }
        // Views must be bound before the adapters and listeners below attach to them.
        initView();

        picAdapter = new ImageFileNoAddAdapter(this, R.layout.weibo_pic_list);
        picAdapter.setCanDelete(true);
        picAdapter.getFileList();
        UIUtils.setGridViewHeightBasedOnChildren(photoGridView, 3);
        photoGridView.setAdapter(picAdapter);

        voiceAdapter = new VoiceAdapter(this, R.layout.voice_list);
        voiceAdapter.getFileList();
        UIUtils.setGridViewHeightBasedOnChildren(voiceGridView, 3);
        voiceGridView.setAdapter(voiceAdapter);

        submitImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submit();

            }
        });
        picIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SubmitExerciseActivity.this, CaptureImageActivity.class);
                intent.putExtra("w", IMAGE_W);
                intent.putExtra("h", IMAGE_H);
                intent.putExtra("custom", false);
                intent.putExtra("module", "weibo");
                // Asks only for the free slots, e.g. with 4 images already attached the capture
                // screen may return at most 9 - 4 = 5.
                intent.putExtra("num", IMAGE_NUM - picAdapter.getFileList().size());
                SubmitExerciseActivity.this.startActivityForResult(intent, REQUEST_CODE_CAPTURE_IMAGE);
            }
        });
        voiceIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                UIUtils.closeKeyboard(SubmitExerciseActivity.this);
                // The recording popup is shown at the bottom centre of the screen; its result
                // comes back through the EventBus subscriber below.
                RecordPopupWindow popup = new RecordPopupWindow(v.getContext());
                popup.setBackgroundDrawable(new BitmapDrawable());
                popup.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });

        //设置录音被点击播放
        voiceGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    final int position, long id) {
                // Refreshing the grid and stopping any current clip resets earlier items first.
                // The tapped item is then styled 10 ms later, after the refresh just requested.
                voiceAdapter.notifyDataSetChanged();
                stopPlay();
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LinearLayout v = (LinearLayout) view.findViewById(R.id.voice_ll);
                        v.setBackgroundResource(R.drawable.shape_rectangle_gray_small);
                        ImageView iv = (ImageView) view.findViewById(R.id.voice_iv);

                        //为imageview设置播放动画
                        iv.setImageResource(R.drawable.animation_record);

                        TextView tv = (TextView) view.findViewById(R.id.voice_tv);
                        tv.setTextColor(SubmitExerciseActivity.this.getResources().getColor(R.color.text_gray));
                        // The animation set on voice_iv is saved so stopPlay can stop it and
                        // redraw the grid.
                        animationDrawable = (AnimationDrawable) iv.getDrawable();
                        // position indexes voiceFileList directly, which relies on the adapter
                        // showing clips in list order.
                        play(SubmitExerciseActivity.this, voiceFileList.get(position));
                    }
                }, 10);

            }
        });
        voiceGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                new AlertDialog.Builder(SubmitExerciseActivity.this)
                        .setTitle("删除语音")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            //删除本地保存文件和重新设置gridview
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The file is removed from disk and from both lists at the same
                                // position, keeping file and duration entries aligned.
                                File file = new File(voiceFileList.get(position).getPath());
                                file.delete();
                                voiceFileList.remove(position);
                                voiceFileTimeList.remove(position);
                                mVoiceLength = 0;
                                // The adapter is handed the updated lists and redrawn so the grid
                                // matches them.
                                voiceAdapter.setFileList(voiceFileList);
                                voiceAdapter.setFileTimeList(voiceFileTimeList);
                                voiceAdapter.notifyDataSetChanged();
                                showToast("删除成功");
                            }
                        })
                        .setNegativeButton("取消", null)
                        .show();
                return false;
            }
        });

    }

    private void initView() {
        content = (EditText) findViewById(R.id.et_submit_exercise_content);
        picIv = (ImageView) findViewById(R.id.iv_submit_exercise_pic);
        voiceIv = (ImageView) findViewById(R.id.iv_submit_exercise_voice);
        submitImage = (TextView) findViewById(R.id.submit);
        submitImage.setVisibility(View.VISIBLE);

        voiceGridView = (GridView) findViewById(R.id.submit_exercise_voice_gridview);
        photoGridView = (SquareGridView) findViewById(R.id.submit_exercise_pic_gridview);

    }

    /**
     * MediaPlayer.create returns null when the file cannot be prepared, in which case nothing
     * plays and no animation is stopped later. A finished clip releases the player through
     * stopPlay.
     */
    private void play(Context context, File file) {
        mediaPlayer = MediaPlayer.create(context, Uri.fromFile(file));
        if (mediaPlayer != null) {
            mediaPlayer.start();
            //当音频播放完毕后进行停止
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer arg0) {
                    stopPlay();
                }
            });
        }
    }

    /**
     * Calling stop before release, then nulling the field, makes repeated calls harmless. The grid
     * is redrawn only if a playing animation had to be stopped.
     */
    private void stopPlay() {
        if (mediaPlayer != null) {
            //先调用stop再调用release
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            if (animationDrawable != null && animationDrawable.isRunning()) {
                animationDrawable.stop();
                voiceAdapter.notifyDataSetChanged();
            }
        }

    }

    @Override
    protected boolean validate() {
        return false;
    }

    /**
     * At least one of text, images or voice is required; with all three empty, an error is shown
     * on the text field and nothing is sent.
     */
    @Override
    public void submit() {
        ArrayList<File> localFiles = new ArrayList<>();
        // This local list, taken from the adapter, hides the field of the same name for the rest
        // of the method.
        List<File> voiceFileList = voiceAdapter.getFileList();
        ArrayList<File> files = new ArrayList<>();
        List<File> picFileList = picAdapter.getFileList();
        String contentStr = content.getText().toString();
        if ((contentStr == null || contentStr.length() == 0) &&
                (picFileList == null || picFileList.size() <= 0) &&
                (voiceFileList == null || voiceFileList.size() <= 0)) {
            content.setError("请填写作业内容！");
        } else {
            HttpAsyncTask task = new HttpAsyncTask(this);
            task.setPath("/newhomeworkComplete/insertForParent_all");
            task.setMessage("正在提交...");
            task.addParameter("sound", voiceFileList);
            // Durations are joined with commas in clip order, e.g. ["3", "12"] becomes "3,12", and
            // sent only when there is at least one clip.
            if (voiceFileList.size() > 0) {
                String soundLengths = "";
                for (int i = 0; i < voiceFileTimeList.size(); i++) {
                    if (i < voiceFileTimeList.size() - 1) {
                        soundLengths = soundLengths + voiceFileTimeList.get(i) + ",";
                    } else {
                        soundLengths = soundLengths + voiceFileTimeList.get(i);
                    }
                }
                task.addParameter("soundLengths", soundLengths);
            }
            task.addParameter("description", contentStr);
            task.addParameter("studentId", Session.getInstance().getStudentId());
            task.addParameter("pic", picFileList);
            task.addParameter("newhomeworkId", homeworkId);
            task.post(new HttpAsyncTask.Callback() {
                @Override
                public void success(int statusCode, byte[] body) {
                    Toast.makeText(SubmitExerciseActivity.this, "提交成功", Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(SubmitExerciseActivity.this,ExerciseBookDetailForParentActivity.class);
                    intent.putExtra("homeworkId",SubmitExerciseActivity.this.homeworkId);
                    intent.putExtra("isShowDone",true);
                    startActivity(intent);
                    setResult(RESULT_OK);
                    finish();
                }

                @Override
                public void failure(int statusCode, byte[] body) {
                    // On failure the progress dialog is closed and the form stays filled so the
                    // user can try again.
                    getProgressDialog().dismiss();
                    Toast.makeText(SubmitExerciseActivity.this, "提交失败", Toast.LENGTH_LONG).show();
                }
            });

        }
    }


    @Override
    protected int getTitleId() {
        return R.string.exercisebook_submit_exercise;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_submit_exercise;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 is REQUEST_CODE_CAPTURE_IMAGE; result code 1 brings newly picked files,
        // which are appended to the current ones.
        if (requestCode == 1 && resultCode == 1) {
            List<File> list = (List<File>) data.getSerializableExtra("fileList");
            if (list != null) {
                picAdapter.getFileList().addAll(list);

                UIUtils.setGridViewHeightBasedOnChildren(photoGridView, 3);
                picAdapter.notifyDataSetChanged();
            }
        }

        // A delete-changed result carries the complete remaining list, so it replaces the
        // adapter's list instead of appending.
        if (requestCode == REQUEST_CODE_CAPTURE_IMAGE&&resultCode == DeleteImageActivity.RESULT_CODE_DELETE_CHANGED) {
            List<File> files = new ArrayList<File>();
            files = (List<File>) data.getSerializableExtra("fileList");
            if (files != null) {
                picAdapter.setFileList(files);
            }
            UIUtils.setGridViewHeightBasedOnChildren(photoGridView,3);
            picAdapter.notifyDataSetChanged();
        }

    }

    //接收录音完成的事件，刷新语音列表
    @Subscriber(tag = "cn.com.minovio.child.module.classes.course.exercisebook.refresh_voice_gridview")
    public void refreVoiceGridView(Bundle b) {
        // The event bundle carries the saved file path and the recorded length of one clip.
        String voicePath = b.getString("voicePath");//语音文件路径
        int voiceLength = b.getInt("voiceLength");
        mVoiceLength = voiceLength;//把voiceLength在全局的录音时间长度设置下
        File voiceFile = new File(voicePath);
        voiceFileList.add(voiceFile);
        // The length is stored as text at the same index as its file, ready for the comma-joined
        // soundLengths parameter.
        voiceFileTimeList.add(String.valueOf(mVoiceLength));  //把录制的时间也添加到集合中去。
        voiceAdapter.setFileList(voiceFileList);
        voiceAdapter.setFileTimeList(voiceFileTimeList);
        voiceAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen stops and releases any clip that is playing.
        stopPlay();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

        //关闭该页面表示没有保存该语音文件。因此删除。
        for (int i = 0; i < voiceFileList.size(); i++) {
            // Only files that still exist are deleted, so clips already removed by a long-press
            // are skipped.
            File file = new File(voiceFileList.get(i).getPath());
            if (file.exists())
                file.delete();
        }
    }

}
