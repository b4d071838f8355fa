/*
 * Collects the carrier company's name and numeric code during registration and forwards them to
 * the next step. The pair can be typed in, scanned from a QR code through CaptureActivity once the
 * camera permission is granted, or picked in SearchActivity. onActivityResult writes either result
 * into both text fields and the company object. When next is tapped, the typed fields are copied
 * into company, and the intent flags addCompany and jumpTruckCode decide whether
 * PerfectInfoSkPeopleActivity or DriverRegisterActivity opens.
 */
package com.cyrator.activitys;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.king.zxing.CaptureActivity;
import com.kongzue.baseframework.BaseActivity;
import com.kongzue.baseframework.interfaces.BindView;
import com.kongzue.baseframework.interfaces.Layout;
import com.kongzue.baseframework.util.JumpParameter;
import com.cyrator.R;
import com.cyrator.modes.Company;
import com.cyrator.utils.ActivityControl;
import com.cyrator.utils.SystemUtil;
import com.cyrator.utils.ToastUtils;
import com.cyrator.utils.Utils;

import java.util.List;

@Layout(R.layout.activity_perfect_info_company)
public class PerfectInfoCompanyActivity extends BaseActivity implements View.OnClickListener {

    @BindView(R.id.qrCodeImage)
    private ImageView qrCodeImage;
    @BindView(R.id.next)
    private Button next;
    @BindView(R.id.title)
    private TextView title;
    @BindView(R.id.selectedCompany)
    private View selectedCompany;

    private String name;
    @BindView(R.id.companyName)
    private EditText companyName;
    @BindView(R.id.companyCode)
    private EditText companyCode;
    /**
     * Sent with the next screen's intent; initDatas replaces it with the company passed in, or a
     * fresh one when none was passed.
     */
    private Company company = new Company();
    /**
     * Set to 1 when the screen is opened to add a carrier company; it changes the title and the
     * routing in onClick.
     */
    private int addCompany;
    /**
     * Read from the intent; together with addCompany it decides which screen opens next.
     */
    private int jumpTruckCode;

    @Override
    public void initViews() {
        SystemUtil.setStatus(this);
        // Registers this activity with the shared ActivityControl instance.
        ActivityControl.getInstance().add(this);
        Utils.initFontScale(this);
    }

    @Override
    public void setEvents() {

    }

    @Override
    public void initDatas(JumpParameter jump) {
        name = getIntent().getStringExtra("name");
        jumpTruckCode = getIntent().getIntExtra("jumpTruckCode", 0);
        if ((company = (Company) getIntent().getSerializableExtra("company")) == null) {
            company = new Company();
        }
        if ((addCompany = getIntent().getIntExtra("addCompany", 0)) == 1) {
            title.setText("添加承运公司");
        }
        qrCodeImage.setOnClickListener(this);
        next.setOnClickListener(this);
        selectedCompany.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The branch is chosen by resultCode, not requestCode, because the scanner and
        // SearchActivity are both started with request code 1. RESULT_OK is read as a scan and 2
        // as a search pick.
        switch (resultCode) {
            case RESULT_OK:
                String result = data.getStringExtra("SCAN_RESULT");

                // 扫码结果格式为 公司名_企业数字码
                if (result != null && result.contains("_")) {
                    // Splits at the last underscore, so a result of A_B_42 gives name A_B and code
                    // 42. A result without an underscore is ignored.
                    String name = result.substring(0, result.lastIndexOf("_"));
                    String id = result.substring(result.lastIndexOf("_") + 1);
                    companyName.setText(name);
                    companyCode.setText(id);
                    company.setCompanyName(name);
                    company.setCompanyId(id);
                }
                break;

            case 2:
                // The search screen returns JSON text with name and id fields.
                String str = data.getStringExtra("result");
                String name = JSON.parseObject(str).getString("name");
                String id = JSON.parseObject(str).getString("id");
                companyName.setText(name);
                companyCode.setText(id);
                company.setCompanyName(name);
                company.setCompanyId(id);
                break;
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.qrCodeImage:
                XXPermissions.with(this)
                        .permission(Manifest.permission.CAMERA)
                        .request(new OnPermissionCallback() {
                            @Override
                            public void onGranted(List<String> permissions, boolean all) {
                                Intent intent = new Intent(PerfectInfoCompanyActivity.this, CaptureActivity.class);
                                startActivityForResult(intent, 1);
                            }

                            // If the camera permission is refused, nothing happens and the scanner
                            // does not open.
                            @Override
                            public void onDenied(List<String> permissions, boolean never) {
                            }
                        });
                break;
            case R.id.next:
                // Both fields must be non-empty. The check uses raw length, so whitespace counts
                // as filled in.
                if (companyName.getText().length() == 0 || companyCode.getText().length() == 0) {
                    new ToastUtils(PerfectInfoCompanyActivity.this, "归属公司和企业数字码都要填写").show();
                } else {
                    // Typed text wins over any earlier scan or search result, because it is copied
                    // last.
                    company.setCompanyName(companyName.getText().toString());
                    company.setCompanyId(companyCode.getText().toString());

                    if (addCompany == 1) { //添加承运公司
                        // When adding a company with jumpTruckCode 1, PerfectInfoSkPeopleActivity
                        // opens with jump 3. Neither add path forwards jumpTruckCode.
                        if (jumpTruckCode == 1) {
                            Intent intent = new Intent(PerfectInfoCompanyActivity.this, PerfectInfoSkPeopleActivity.class);
                            intent.putExtra("name", name);
                            intent.putExtra("jump", 3);
                            intent.putExtra("company", company);
                            intent.putExtra("addCompany", addCompany);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(PerfectInfoCompanyActivity.this, DriverRegisterActivity.class);
                            intent.putExtra("name", name);
                            intent.putExtra("company", company);
                            intent.putExtra("addCompany", addCompany);
                            startActivity(intent);
                        }
                    } else {
                        // On the normal registration path, jumpTruckCode is passed on to
                        // DriverRegisterActivity.
                        Intent intent = new Intent(PerfectInfoCompanyActivity.this, DriverRegisterActivity.class);
                        intent.putExtra("name", name);
                        intent.putExtra("company", company);
                        intent.putExtra("addCompany", addCompany);
                        intent.putExtra("jumpTruckCode", jumpTruckCode);
                        startActivity(intent);
                    }

                }
                break;
            case R.id.selectedCompany:
                Intent intent = new Intent(PerfectInfoCompanyActivity.this, SearchActivity.class);
                // jumpType 1 is passed to SearchActivity, and its pick comes back with resultCode
                // 2.
                intent.putExtra("jumpType", 1);
                startActivityForResult(intent, 1);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
