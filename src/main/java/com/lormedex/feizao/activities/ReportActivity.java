/*
 * Files a report on a room or a user. The type (room by default) and the target id come from the
 * intent, and the header names the target. Submit checks the trimmed reason and then posts type,
 * id and reason to USER_REPORT_PATH. Success shows a toast, sets RESULT_OK and finishes. A failure
 * gets ApiObserver's toast and the screen stays open for another try.
 */
package com.lormedex.feizao.activities;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lonzh.lib.network.ApiHelper;
import com.lonzh.lib.network.ApiObserver;
import com.lormedex.feizao.R;
import com.lormedex.feizao.android.util.IntentUtils;
import com.lormedex.feizao.common.Constants;

import cn.lormedex.feizao.api.ApiPaths;
import tv.guojiang.core.network.request.BaseRequest;

/**
 * 举报房间或用户：填写原因后提交
 */
public class ReportActivity extends Activity {

    private int type;
    private String id;
    private EditText reasonInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        // Any type other than REPORT_TYPE_ROOM is shown as a user report.
        type = getIntent().getIntExtra(IntentUtils.REPORT_TYPE_KEY, Constants.REPORT_TYPE_ROOM);
        id = getIntent().getStringExtra(IntentUtils.REPORT_ID_KEY);
        ((TextView) findViewById(R.id.report_target)).setText(getString(
                type == Constants.REPORT_TYPE_ROOM ? R.string.report_room : R.string.report_user, id));
        reasonInput = findViewById(R.id.report_reason);
        findViewById(R.id.report_submit).setOnClickListener(v -> submit());
    }

    private void submit() {
        // Trimming makes a reason of only spaces count as empty. Example: "   " becomes "", which
        // shows the empty-reason toast and sends nothing.
        String reason = reasonInput.getText().toString().trim();
        if (TextUtils.isEmpty(reason)) {
            Toast.makeText(this, R.string.report_reason_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        ReportRequest request = new ReportRequest();
        request.type = type;
        request.id = id;
        request.reason = reason;
        ApiHelper.getInstance().post(ApiPaths.buildUrl(ApiPaths.USER_REPORT_PATH), request, Object.class)
                .subscribe(new ApiObserver<Object>() {
                    @Override
                    public void onNext(Object result) {
                        Toast.makeText(ReportActivity.this, R.string.report_done, Toast.LENGTH_SHORT).show();
                        setResult(RESULT_OK);
                        finish();
                    }
                });
    }

    /**
     * Gson turns these fields into the form's keys by name, so renaming a field changes what the
     * server receives. By Gson's default, a null id is left out of the form.
     */
    private static class ReportRequest extends BaseRequest {
        int type;
        String id;
        String reason;
    }
}
