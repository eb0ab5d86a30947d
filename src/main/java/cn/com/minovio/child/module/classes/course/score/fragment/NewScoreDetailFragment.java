/*
 * Shows one exam's score detail: the request URL is built from the fragment arguments "type",
 * "examId" and "studentId" plus the session's class id. The teacher exam view (type 20) gets a
 * teacher endpoint and an average-score label, and any other type gets a student endpoint and a
 * plain score label. ok takes the response body, writes a rounded "data.score" into the header
 * TextView, and hands "courseItemList" and the type to the shared ScoreDetailAdapter.
 */
package cn.com.minovio.child.module.classes.course.score.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableListFragment;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.module.classes.course.score.adapter.ScoreDetailAdapter;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.math.BigDecimal;
import java.util.List;

public class NewScoreDetailFragment extends RefreshableListFragment {
    /**
     * Only this value is tested in this file: type 20 picks the teacher URL and the 平均分 label, and
     * every other type, including the default 0 when the argument is missing, takes the student
     * path.
     */
    static final int TeachersExamList = 20;
    static final int TeachersStudentList = 21;
    static final int ParentsExamList = 10;
    private ScoreDetailAdapter scoreAdapter;
    private PullToRefreshListView list;
    private TextView score;
    private TextView score_Description;

    @Override
    protected AbstractAdapter getAdapter() {
        // The adapter is created on the first call and the same instance is returned after that;
        // ok uses the field directly, so it stays null until getAdapter has run.
        if (scoreAdapter==null)
        {
            scoreAdapter = new ScoreDetailAdapter(getActivity());
            return scoreAdapter;
        }
        return scoreAdapter;
    }

    @Override
    protected int getListId() {
        return R.id.score_list;
    }

    @Override
    protected String url() {
        int type = getArguments().getInt("type",0);
        String ExamId = getArguments().getString("examId");
        String StudentId = getArguments().getString("studentId");
        // For example, type 20 with examId "7" and class id "3" gives
        // .../courseScore/api/score/teacher/3/detail?examId=7; any other type puts the student id
        // in the path and sends classesId and examId as query parameters.
        return type == TeachersExamList  ?
                ChildApplication.education.getServiceUrl()+"/courseScore/api/score/teacher/" + Session.getInstance().getClassesId() + "/detail?examId=" +ExamId :
                ChildApplication.education.getServiceUrl()+"/courseScore/api/score/student/" + StudentId + "/detail?classesId=" +Session.getInstance().getClassesId()+"&examId="+ExamId;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_new_score_detail_list;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        score = (TextView)v.findViewById(R.id.score);
        score_Description = (TextView)v.findViewById(R.id.score_description);
        list = (PullToRefreshListView)v.findViewById(getListId());
        // Only pull-down refresh is enabled, so the list has no pull-up loading.
        list.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
        if (getArguments().getInt("type",0)==TeachersExamList)
        {
            score_Description.setText("平均分");
        }
        else
        {
            score_Description.setText("分");
        }
        return v;
    }

    @Override
    protected void ok(byte[] bs, boolean more) {
        // The pull-to-refresh indicator is stopped before parsing, so it is already reset when
        // parsing throws.
        list.onRefreshComplete();
        JSONullableObject data = new JSONullableObject(bs).getObject("data");
        String scoreNum = data.getString("score");
        // An empty or null score is shown as a dash; a non-numeric value makes new BigDecimal
        // throw NumberFormatException.
        if(TextUtils.isEmpty(scoreNum)){
            scoreNum = "-";
        }else{
            BigDecimal mData = new BigDecimal(scoreNum);
            // ROUND_UP rounds away from zero to one decimal, so "85.23" becomes 85.3 and "90"
            // becomes "90.0", which the next step trims to "90".
            scoreNum = ""+mData.setScale(1, BigDecimal.ROUND_UP);
            if(scoreNum.contains(".0")){
                scoreNum = scoreNum.replace(".0", "");
            }
        }
        score.setText(scoreNum);
        List<JSONullableObject> CourseInfoList = data.getList("courseItemList");
        // The type is set before the list and the change notice, so rows redrawn after
        // notifyDataSetChanged already use it.
        scoreAdapter.setType(getArguments().getInt("type",0));
        scoreAdapter.setList(CourseInfoList);
        scoreAdapter.notifyDataSetChanged();
    }
}
