/*
 * Offers the security questions from the wallet_security_questions array plus a free-text field. A
 * tap on a list row and a confirmed non-blank custom entry both end in returnQuestion, which sends
 * the chosen text back and finishes. The back arrow finishes with no result.
 */
package com.ralsatix.dyd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dianyadian.consumer.R;
import com.dianyadian.lib.base.utils.StringUtil;
import com.ralsatix.dyd.util.ToastUtil;

/**
 * 选择或输入密保问题，结果(extra "question")交回 PasswordProtectionActivity
 */
public class QuestionListActivity extends BaseActivity implements View.OnClickListener {

    private EditText mEtCustomQuestion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_question_list);
        findViewById(R.id.tv_common_title_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_common_title_title)).setText(R.string.wallet_question_list_title);
        mEtCustomQuestion = (EditText) findViewById(R.id.et_question_custom);
        findViewById(R.id.btn_question_custom_ok).setOnClickListener(this);

        ListView lvQuestions = (ListView) findViewById(R.id.lv_question_list);
        // This ArrayAdapter constructor binds each string to item_question_list, so that layout's
        // root must be a TextView.
        lvQuestions.setAdapter(new ArrayAdapter<String>(this, R.layout.item_question_list,
                getResources().getStringArray(R.array.wallet_security_questions)));
        lvQuestions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemAtPosition hands back the array string itself, so the question is
                // returned exactly as the resource defines it.
                returnQuestion((String) parent.getItemAtPosition(position));
            }
        });
    }

    /**
     * The caller accepts the result code RESULT_FIRST_USER (1), its request code, not RESULT_OK.
     */
    private void returnQuestion(String question) {
        Intent data = new Intent();
        data.putExtra("question", question);
        setResult(RESULT_FIRST_USER, data);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_common_title_back:
                // Finishing without setResult leaves the default RESULT_CANCELED with no data for
                // the caller.
                finish();
                break;
            case R.id.btn_question_custom_ok:
                // The text is trimmed before both the check and the return, so "  Pet?  " comes
                // back as "Pet?". An all-space entry only shows the empty-question toast and keeps
                // the screen open.
                String question = mEtCustomQuestion.getText().toString().trim();
                if (StringUtil.isNullorBlank(question)) {
                    ToastUtil.showMessage(this, R.string.security_question_isempty);
                } else {
                    returnQuestion(question);
                }
                break;
            default:
                break;
        }
    }
}
