/*
 * Modal consent prompt using the popDialog style. It shows an HTML-styled agreement text and
 * exposes the disagree and agree button layouts as public fields, so the caller attaches their
 * handlers. Tapping outside does not close it, and tapping the text opens the privacy-policy page
 * in an external viewer.
 */
package com.caltemex.dj_ofd_reader.customviews;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caltemex.dj_ofd_reader.R;

public class AgreementDialog extends Dialog {

    private WindowManager.LayoutParams localLayoutParams;
    private Context mContext;
    private LinearLayout contentLayout;
    private WindowManager mWm;
    private TextView text_context;
    public LinearLayout unagree_but,agree_but;

    public AgreementDialog(Context context){
        super(context, R.style.popDialog);
        setContentView(R.layout.dialog_agreement);
        setCanceledOnTouchOutside(false);
        text_context=findViewById(R.id.text_context);
        unagree_but=findViewById(R.id.unagree_but);
        agree_but=findViewById(R.id.agree_but);
        // Html.fromHtml turns the font tags into colour spans, so the body renders black and the
        // two bracketed document titles render blue.
        text_context.setText(Html.fromHtml("<font color='#000000'>请您务必审慎阅读、充分理解'服务协议'和'隐私政策'各条款，包括但不限于：为了向您提供更好的服务，我们需要收集您的设备信息、操作日志等个人信息。您可以在'设置'中查看、变更、删除个人信息并管理您的授权。您可以阅读</font><font color='#3C76FF'>《服务协议》</font><font color='#000000'>和</font><font color='#3C76FF'>《隐私政策》</font><font color='#000000'>了解详细信息。如您同意，请点击'同意'开始接受我们的服务</font>"));
        // The whole TextView is clickable, not just the blue titles; any tap starts an ACTION_VIEW
        // intent through the context passed to the constructor.
        text_context.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://reader.example/sso/privacy-policy.html"));
                context.startActivity(intent);
            }
        });
        mContext = context;
    }
}
