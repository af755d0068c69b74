/*
 * Shows three on/off switches for reader settings and keeps each switch image in step with an
 * integer flag in shared preferences, where 1 means on and any other value means off. The stored
 * values are read through ClfUtil with a default of 1 and are the source of truth. onCreate sets
 * the layout before initView looks up the views, and each click handler re-reads its flag instead
 * of caching it. The hand-writing switch depends on the gesture switch: it is drawn off while
 * gestures are off, is turned off along with them, and can only be turned on while gestures are
 * on.
 */
package com.caltemex.dj_ofd_reader;

import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import com.caltemex.dj_ofd_reader.bases.BaseActivity;
import com.caltemex.dj_ofd_reader.utils.ClfUtil;

public class ProjectSettingActivity extends BaseActivity {
    private ImageView btnLastReadP;
    private ImageView  btnGuesture;
    private ImageView  btnHandWrite;
    private Context mContext;
    private ImageView btnBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        mContext = this;
        initView();

    }

    void initView(){
        btnLastReadP = findViewById(R.id.btnLastReadP);
        btnGuesture = findViewById(R.id.btnGuesture);
        btnHandWrite = findViewById(R.id.btnHandWrite);
        // A missing key reads as 1, so on a fresh install all three switches start enabled.
        int lastReadP = ClfUtil.getSPInt(mContext,"LAST_READ_P",1);
        int allGesture =  ClfUtil.getSPInt(mContext,"ALL_GUESTURE",1);
        int handWrite =  ClfUtil.getSPInt(mContext,"HAND_WRITE",1);

        if(lastReadP == 1){ //启用
            btnLastReadP.setImageResource(R.mipmap.state_open);
        }else{
            btnLastReadP.setImageResource(R.mipmap.state_close);
        }

        // With gestures off, the hand-writing image is forced to off whatever HAND_WRITE holds;
        // for example ALL_GUESTURE=0 with HAND_WRITE=1 still shows both switches closed.
        if(allGesture != 1){ //禁用
            btnGuesture.setImageResource(R.mipmap.state_close);
            btnHandWrite.setImageResource(R.mipmap.state_close);
        }else{ //启用
            btnGuesture.setImageResource(R.mipmap.state_open);
            if( handWrite == 1){
                btnHandWrite.setImageResource(R.mipmap.state_open);
            }else{
                btnHandWrite.setImageResource(R.mipmap.state_close);
            }
        }

        btnLastReadP.setOnClickListener((v)->{
            // Each handler reads the stored flag rather than the image, then flips both the image
            // and the stored value.
            if(ClfUtil.getSPInt(mContext,"LAST_READ_P",1) == 1){ //启用：1开启
                btnLastReadP.setImageResource(R.mipmap.state_close);
                ClfUtil.addSP(mContext,"LAST_READ_P",0);
            }else{
                btnLastReadP.setImageResource(R.mipmap.state_open);
                ClfUtil.addSP(mContext,"LAST_READ_P",1);
            }
        });

        btnGuesture.setOnClickListener((v)->{
            if(ClfUtil.getSPInt(mContext,"ALL_GUESTURE",1) == 1){ //启用：1开启
                btnGuesture.setImageResource(R.mipmap.state_close);
                ClfUtil.addSP(mContext,"ALL_GUESTURE",0);
                // Turning gestures off also stores HAND_WRITE=0. Turning them back on does not
                // restore it, so the user must switch hand writing on again.
                if(ClfUtil.getSPInt(mContext,"HAND_WRITE",1) == 1){
                    btnHandWrite.setImageResource(R.mipmap.state_close);
                    ClfUtil.addSP(mContext,"HAND_WRITE",0);
                }
            }else{
                btnGuesture.setImageResource(R.mipmap.state_open);
                ClfUtil.addSP(mContext,"ALL_GUESTURE",1);
            }
        });

        btnHandWrite.setOnClickListener((v)->{
            if(ClfUtil.getSPInt(mContext,"HAND_WRITE",1) == 1){ //启用：1开启
                btnHandWrite.setImageResource(R.mipmap.state_close);
                ClfUtil.addSP(mContext,"HAND_WRITE",0);
            }else{
                // While gestures are off, enabling hand writing is refused with a short toast, so
                // these handlers never move the pair to gestures off with hand writing on.
                if(ClfUtil.getSPInt(mContext,"ALL_GUESTURE",1) == 1){ //启用
                    btnHandWrite.setImageResource(R.mipmap.state_open);
                    ClfUtil.addSP(mContext,"HAND_WRITE",1);
                }else{
                    Toast.makeText(mContext,"请先开启手势功能",Toast.LENGTH_SHORT).show();
                }
            }
        });

        btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener((v)->{
            finish();
        });

    }

}
