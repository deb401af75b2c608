/*
 * Shows the agreement image for one order and lets the user confirm it. onCreate reads the order
 * id from the intent extra keyed by OID, and getAgreement fetches the image as raw bytes using the
 * local access token. The menu item opens a confirmation dialog, and its positive button calls
 * agreeAgreement, which posts the confirmation for the same oid. On success it calls AppManager's
 * finishActivity and shows a toast, and on failure it only shows a toast.
 */
package com.dorlerio.dorlerio.order.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.dorlerio.dorlerio.AppManager;
import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.api.OrderApi;
import com.dorlerio.dorlerio.base.BaseActivity;
import com.dorlerio.dorlerio.model.user.Token;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

public class SignAgreementActivity extends BaseActivity {

    ImageView sign_agreement_image;
    public String oid;
    /**
     * The key used to read the order id from the starting intent; the caller has to put the id
     * under this same key.
     */
    public static String OID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_agreement);
        oid = getIntent().getStringExtra(OID);
        initToolbar();
        init();
        getAgreement();
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_sign_agreement, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Only this menu item is handled here and consumed by returning true; any other item goes
        // to the superclass.
        if (id == R.id.sign_agreement_menu) {

            AlertDialog alertDialog = new AlertDialog.Builder(this)
                    .setTitle("提示")
                    .setMessage("一旦提交将无法更改，请确认信息无误后提交")
                    .setPositiveButton("提交",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    // The request is asynchronous, so the dialog closes right away
                                    // and the result comes later through the toast in
                                    // agreeAgreement.
                                    agreeAgreement();
                                    dialog.dismiss();
                                }
                            }).setNegativeButton("再看看",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    // 不进行操作，直接取消dialog
                                    dialog.dismiss();
                                }
                            }).create();// 创建alertDialog

            alertDialog.show();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void init() {
        sign_agreement_image = (ImageView) findViewById(R.id.sign_agreement_image);
    }

    //获取协议书的图片
    private void getAgreement() {
        OrderApi.getSignAgreement(SignAgreementActivity.this, Token.getLocalAccessToken(SignAgreementActivity.this), oid, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                BitmapFactory.Options opt = new BitmapFactory.Options();
                // A sample size of 1 decodes the image at full resolution with no downscaling.
                opt.inSampleSize = 1;
                // If the bytes are not a decodable image, decodeByteArray returns null and the
                // view ends up with no image.
                Bitmap bitmap = BitmapFactory.decodeByteArray(responseBody, 0, responseBody.length, opt);
                // The image view is made visible only after a successful fetch.
                sign_agreement_image.setVisibility(View.VISIBLE);
                sign_agreement_image.setImageBitmap(bitmap);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Any failure, whatever the status code, gives the same network message and leaves
                // the image hidden.
                Toast.makeText(SignAgreementActivity.this, "失败，请检查网络连接", Toast.LENGTH_SHORT).show();
            }
        });
    }

    //完成确认，关闭AgreementActivity
    private void agreeAgreement() {
        OrderApi.agreeSignAgreement(SignAgreementActivity.this, Token.getLocalAccessToken(SignAgreementActivity.this), oid, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Runs only when the server accepts the confirmation, and the success toast uses
                // this activity as its context.
                AppManager.getInstance().finishActivity();
                Toast.makeText(SignAgreementActivity.this, "成功", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Toast.makeText(SignAgreementActivity.this, "失败，请检查网络连接", Toast.LENGTH_SHORT).show();
            }
        });
    }

}
