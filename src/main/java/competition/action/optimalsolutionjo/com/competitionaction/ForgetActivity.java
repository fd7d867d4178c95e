/*
 * Lets a user request a password reset by email: the button posts the typed address to the
 * forgetpassword endpoint and shows a progress dialog while it waits. A JSON reply whose success
 * field is 1 shows a check-your-email message and closes the screen. Any other value, an
 * unreadable reply or a network error hides the dialog and shows the invalid-email message, so the
 * user can try again.
 */
package competition.action.optimalsolutionjo.com.competitionaction;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import org.json.JSONObject;

public class ForgetActivity extends AppCompatActivity {


    private EditText forgetEmail;
    private Button forgetBtn;
    private SweetAlertDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget);


        forgetBtn = findViewById(R.id.forgetBtn);
        forgetEmail = findViewById(R.id.forgetEmail);

        // The progress dialog is built once here and reused by every forgetApi call; if
        // construction throws, pDialog stays null, forgetApi's outer catch absorbs the resulting
        // failure, and the request is still sent.
        try {
            pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        forgetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                forgetApi();
            }
        });
    }


    void forgetApi() {
        try {
            pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
            pDialog.setTitleText(getString(R.string.loading_msg));
            pDialog.setCancelable(false);
            try {
                pDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The email is sent exactly as typed, with no trimming or format check, so an empty field
        // posts an empty value and the server's reply decides the outcome.
        AndroidNetworking.post("https://contest-portal.example/index.php/en/appdata/index/forgetpassword")
                .addBodyParameter("email", forgetEmail.getText().toString())
                .setTag("test")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response.getInt("success") == 1) {
                                Toast.makeText(ForgetActivity.this, R.string.chk_email, Toast.LENGTH_LONG).show();
                                finish();
                            } else {
                                pDialog.hide();
                                Toast.makeText(ForgetActivity.this, R.string.vld_eml, Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            pDialog.hide();
                            Toast.makeText(ForgetActivity.this, R.string.vld_eml, Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        pDialog.hide();
                        Toast.makeText(ForgetActivity.this, R.string.vld_eml, Toast.LENGTH_LONG).show();
                    }
                });


    }
}
