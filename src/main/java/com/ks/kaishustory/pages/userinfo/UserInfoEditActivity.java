/*
 * Edits the signed-in user's nickname, gender and baby birthday. initView prefills the form from
 * the cached master user, or closes when nobody is signed in. save validates locally, sends the
 * changes, and only on server success writes them into the cached user, persists it, posts
 * ModifyIconAndName and returns RESULT_OK. A failed save leaves both the cache and the form
 * untouched.
 */
package com.ks.kaishustory.pages.userinfo;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.ks.kaishustory.KaishuApplication;
import com.ks.kaishustory.R;
import com.ks.kaishustory.base.activity.KSAbstractActivity;
import com.ks.kaishustory.bean.MasterUser;
import com.ks.kaishustory.event.ModifyIconAndName;
import com.ks.kaishustory.request.HttpRequestHelper;
import com.ks.kaishustory.request.XMDataCallBack;
import com.ks.kaishustory.utils.BusProvider;
import com.ks.kaishustory.utils.ToastUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 编辑资料: nickname, gender and the baby's birthday. Saving answers RESULT_OK so the mine tab
 * redraws at once.
 */
public class UserInfoEditActivity extends KSAbstractActivity implements View.OnClickListener {

    private EditText et_nickname;
    private EditText et_birthday;
    private RadioGroup rg_sex;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_user_info_edit;
    }

    @Override
    protected boolean isFragmentContainer() {
        return false;
    }

    @Override
    protected String getTitleName() {
        return "编辑资料";
    }

    @Override
    protected String getUmPageName() {
        return "编辑资料";
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        et_nickname = (EditText) findViewById(R.id.et_nickname);
        et_birthday = (EditText) findViewById(R.id.et_birthday);
        rg_sex = (RadioGroup) findViewById(R.id.rg_sex);
        findViewById(R.id.btn_confirm).setOnClickListener(this);
        // Without a signed-in user there is nothing to edit, so the screen closes before filling
        // any field.
        MasterUser user = KaishuApplication.getMasterUser();
        if (user == null) {
            finish();
            return;
        }
        et_nickname.setText(user.getNickname());
        et_birthday.setText(user.getBirthday());
        // Sex 1 checks man and 0 checks girl; any other value leaves both radio buttons unchecked.
        if (user.getSex() == 1) {
            rg_sex.check(R.id.rb_man);
        } else if (user.getSex() == 0) {
            rg_sex.check(R.id.rb_girl);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_confirm) {
            save();
        }
    }

    /**
     * @return null when the birthday is empty or a past yyyy-MM-dd date, else the message to show
     */
    static String checkBirthday(String birthday) {
        // An empty birthday is valid and is sent as an empty string.
        if (TextUtils.isEmpty(birthday)) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        // Strict parsing rejects out-of-range values such as "2020-02-30" instead of rolling them
        // into March.
        format.setLenient(false);
        try {
            Date date = format.parse(birthday);
            // The parsed date is midnight at the start of that day, so today's date passes and
            // only tomorrow or later is refused.
            if (date.getTime() > System.currentTimeMillis()) {
                return "生日不能晚于今天";
            }
            return null;
        } catch (ParseException e) {
            return "生日格式为 年-月-日";
        }
    }

    private void save() {
        final String nickname = et_nickname.getText().toString().trim();
        final String birthday = et_birthday.getText().toString().trim();
        if (TextUtils.isEmpty(nickname)) {
            ToastUtil.showMessage("请输入昵称");
            return;
        }
        String error = checkBirthday(birthday);
        if (error != null) {
            ToastUtil.showMessage(error);
            return;
        }
        int checked = rg_sex.getCheckedRadioButtonId();
        // With no radio button checked the sex is sent as -1.
        final int sex = checked == R.id.rb_man ? 1 : (checked == R.id.rb_girl ? 0 : -1);
        showLoadingDialog();
        HttpRequestHelper.updateUserInfo(nickname, sex, birthday, new XMDataCallBack<MasterUser>() {
            @Override
            public void onDataReceived(MasterUser data) {
                dismissLoadingDialog();
                // The cache is changed only after the server accepted the save, keeping it in step
                // with the server.
                MasterUser user = KaishuApplication.getMasterUser();
                if (user != null) {
                    user.setNickname(nickname);
                    user.setSex(sex);
                    user.setBirthday(birthday);
                    // Persisting the updated cached user keeps the edit after the app restarts.
                    KaishuApplication.syncLoginInfoToLocal();
                }
                BusProvider.getInstance().post(new ModifyIconAndName());
                ToastUtil.showMessage("保存成功");
                setResult(Activity.RESULT_OK);
                finish();
            }

            @Override
            public void onRequestError(int statusCode, String rawMessage) {
                dismissLoadingDialog();
                ToastUtil.showMessage(TextUtils.isEmpty(rawMessage) ? "保存失败" : rawMessage);
            }
        });
    }
}
