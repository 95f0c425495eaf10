/*
 * Shows an information screen whose text is a raw text resource followed by a version string. It
 * has two buttons that open UserProtocolActivity, one with isAgreement set to true and the other
 * with it set to false.
 */
package org.vv.idiomgame0;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.thjhsoft.protocal.UserProtocolActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 信息界面Activity
 *
 */
public class InfoMenuActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_menu);

        findViewById(R.id.btn_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(InfoMenuActivity.this, UserProtocolActivity.class);
                intent.putExtra("isAgreement", true);
                startActivity(intent);
            }
        });
        findViewById(R.id.btn_safe).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(InfoMenuActivity.this, UserProtocolActivity.class);
                intent.putExtra("isAgreement", false);
                startActivity(intent);
            }
        });

        ((TextView) findViewById(R.id.tv_info)).setText(readAbout(R.raw.about) + "1.42");
    }


    /**
     * 读取原始资源文件的全部文本
     */
    private String readAbout(int resId) {
        // Reads the resource as UTF-8, line by line, and adds the system line separator after
        // every line, including the last.
        StringBuilder resBuilder = new StringBuilder();
        // 使用流程：1.开流，2.读写，3.关流
        // 采用装饰模式
        BufferedReader reader = null;
        // 输入流
        try {
            reader = new BufferedReader(new InputStreamReader(getResources().openRawResource(resId), "utf-8"));
            String line;
            while((line = reader.readLine()) != null) {
                resBuilder.append(line).append(System.getProperty("line.separator"));
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closes the reader whether or not reading failed; an error while closing is only
            // printed.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return resBuilder.toString();
    }
}
