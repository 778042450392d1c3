/*
 * Lets the user choose the app language from the R.array.lang_pkg strings, each parsed into a
 * StringPair whose first part is shown and whose second part is the language code. onCreate reads
 * the saved code into originalLang and selectedLang, then a worker thread fills langItems and
 * sends a message to loadHandler, which builds the adapter on the main thread. Tapping a different
 * language selects it and asks for confirmation. Confirming finishes the screen, and finish()
 * saves the code, applies its locale and restarts MainActivity in a new task; cancelling restores
 * the old selection.
 */
package app.galronia.acecalculator.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import app.galronia.acecalculator.AppApplication;
import app.galronia.acecalculator.MainActivity;
import app.galronia.acecalculator.R;
import app.galronia.acecalculator.ads.AppSettings;
import app.galronia.acecalculator.view.BaseConfirmDialog;
import app.galronia.acecalculator.view.ConfirmScreenDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LangListActivity extends Activity implements View.OnClickListener {

    /** 语言列表适配器 */
    private LangListAdapter langAdapter;

    /** 上下文 */
    private Context context;// 上下文

    /** 语言信息列表 */
    private List<StringPair> langItems = new ArrayList<>();

    /** 正在加载的 加载样式 */
    private ProgressDialog loadingDialog;// 加载数据时的样式

    /** 语言列表 */
    private ListView langListView;

    /**
     * Stored as each row's tag, so a reused row skips the view lookups.
     */
    static class LangViewHolder {
        /** 语言名称 */
        TextView nameText;
        /** 选中按钮 */
        RadioButton radioButton;

    }

    /**
     * 语言列表的适配器
     *
     */
    class LangListAdapter extends BaseAdapter implements View.OnClickListener {

        /** 布局查找器 */
        LayoutInflater inflater;
        /**
         * This is the same list object as langItems, so the rows show whatever the worker thread
         * put into it.
         */
        List<StringPair> items = null;

        private PackageManager packageManager;

        /**
         * 构造用于加载布局文件并显示布局的适配器
         *
         * @param context 上下文
         * @param data 语言信息列表
         */
        public LangListAdapter(Context context, List<StringPair> data) {
            inflater = LayoutInflater.from(context);
            packageManager = context.getPackageManager();
            items = data;
        }

        @Override
        public int getCount() {
            // A null list counts as empty instead of failing.
            return items != null ? items.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return items == null ? null : items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LangViewHolder holder = null;// ViewHolder对象
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.lang_list_item, null);// 根据布局文件创建布局对象

                holder = new LangViewHolder();
                holder.nameText = convertView.findViewById(R.id.white_appname_tx_id);
                holder.radioButton = convertView.findViewById(R.id.white_list_item_delete);
                convertView.setTag(holder);// 把UI对象赋给ViewHolder

            } else {
                holder = (LangViewHolder)convertView.getTag();// 取出ViewHolder对象

            }

            StringPair si = items.get(position);
            holder.nameText.setText(si.getFirst());

            // The radio button is set on every call, checked or not, because a reused row keeps
            // the state of the language it showed before. A row is checked when its code equals
            // selectedLang, and an empty selectedLang checks the row coded default instead.
            if (si.getSecond().equals(selectedLang)) {
                holder.radioButton.setChecked(true);
            } else {
                holder.radioButton.setChecked(false);

                if (selectedLang.equals("") && si.getSecond().equals("default")) holder.radioButton.setChecked(true);
            }
            return convertView;

        }

        @Override
        public void onClick(View view) {
            // Only the radio button's id is handled: it refreshes the tips and redraws the rows.
            switch (view.getId()) {
            case R.id.white_list_item_delete:
                updateEmptyState();
                notifyDataSetChanged();
                break;
            default:
                break;
            }
        }

    }

    /** 已保存的语言与当前选中的语言 */
    private String originalLang;
    /**
     * selectedLang drives the radio buttons, while originalLang is the saved code and takes
     * selectedLang's value only on confirm.
     */
    private String selectedLang;

    /**
     * Set true only by the confirm button. finish() saves and applies the language only when it is
     * true.
     */
    private boolean langChanged = false;

    /** 多语言界面 顶部提示 */
    private View tipTopView;

    /** 多语言界面 居中提示 */
    private View tipCenterView;

    /**
     * Built on the first qualifying tap and reused for every later one.
     */
    private ConfirmScreenDialog confirmDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.lang_list_main);
        context = LangListActivity.this;
        // An empty saved code is treated as en in both fields, so with nothing saved the row coded
        // en shows as checked.
        originalLang = AppSettings.getInstance().getLanguage();
        selectedLang = AppSettings.getInstance().getLanguage();
        if (originalLang.equals("")) originalLang = "en";
        if (selectedLang.equals("")) selectedLang = "en";

        // Must run before loading, because loadHandler later fills the list view and tip views
        // that initViews looks up.
        initViews();
        loadLanguages();
    }

    private void initViews() {
        tipTopView = findViewById(R.id.tip_top);
        tipCenterView = findViewById(R.id.tip_center);

        langListView = findViewById(R.id.white_list_id);
        langListView.setDivider(null);

        langListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the saved language does nothing. With originalLang en, the en row opens
                // no dialog, while any other row becomes selected and checked at once, before it
                // is confirmed.
                StringPair si = langItems.get(position);
                if ((si == null) || (originalLang.equals(si.getSecond()))) return;

                selectedLang = si.getSecond();
                langAdapter.notifyDataSetChanged();

                if (confirmDialog == null) {
                    confirmDialog = new ConfirmScreenDialog(LangListActivity.this) {
                        @Override
                        public void showDialog() {
                            // The dialog is the screen width minus 50 dp wide and 240 dp tall. At
                            // 1080 px wide with density 3, that is 1080 − 150 = 930 px by 720 px.
                            DisplayMetrics dm = LangListActivity.this.getResources().getDisplayMetrics();
                            setDialogSize((int)(dm.widthPixels - 50 * dm.density), (int)(240 * dm.density));
                            show();
                        }
                    };
                    confirmDialog.setTitleText(R.string.language_dialog_title);
                    confirmDialog.setTitleColor(0xFF3BAFDA);

                    confirmDialog.setFirstMessage("");

                    confirmDialog.setSecondMessageText(R.string.language_dialog_content);
                    confirmDialog.setSecondMessageSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                    confirmDialog.setSecondMessageColor(Color.BLACK);

                    confirmDialog.setCancelText(R.string.string_later);
                    confirmDialog.setCancelTextColor(Color.BLACK);
                    confirmDialog.setOkText(R.string.string_sure);
                    confirmDialog.setOkTextColor(0xFF3BAFDA);
                    confirmDialog.setCanceledOnTouchOutside(true);
                    confirmDialog.setButtonListener(new BaseConfirmDialog.ButtonListener() {
                        @Override
                        public void onConfirm() {
                            // originalLang takes the new code before finishing because finish()
                            // reads it to save and apply the language.
                            langChanged = true;
                            originalLang = selectedLang;
                            confirmDialog.dismiss();

                            finish();
                        }

                        @Override
                        public void onCancel() {
                            // Returns the radio buttons to the saved language, and nothing is
                            // stored.
                            langChanged = false;
                            selectedLang = originalLang;
                            langAdapter.notifyDataSetChanged();
                            confirmDialog.dismiss();
                        }

                        @Override
                        public void onBack() {}
                    });
                }

                // Stops a second show when a row is tapped while the dialog is already up.
                if (!confirmDialog.isShowing()) {
                    confirmDialog.showDialog();
                }
            }
        });

        findViewById(R.id.back_layout).setOnClickListener(this);

        profilePrefs = AppApplication.getAppContext().getSharedPreferences("profile_setting", Context.MODE_PRIVATE);

    }

    private SharedPreferences profilePrefs;

    private void loadLanguages() {

        // Reuses an existing dialog, so repeated loads do not stack new ones.
        loadingDialog = loadingDialog != null ? loadingDialog : new ProgressDialog(this);

        loadingDialog.setMessage(getResources().getString(R.string.default_loading));

        loadingDialog.show();

        // 在后台线程解析语言列表，完成后通知主线程
        final List<StringPair> items = langItems;
        // The worker uses the reference captured just above, so it keeps the list even if finish()
        // later sets langItems to null.
        new Thread() {
            @Override
            public void run() {
                // Clears the list first, so a reload starts fresh instead of adding to earlier
                // entries.
                items.clear();
                String supportLangs[] = context.getResources().getStringArray(R.array.lang_pkg);

                for (int i = 0; i < supportLangs.length; i++) {
                    StringPair si = StringPair.parse(supportLangs[i]);
                    items.add(si);
                }

                // Message code 1 is the only one loadHandler acts on. All view work happens there
                // on the main thread, never on this worker.
                Message msg = loadHandler.obtainMessage(1);
                loadHandler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Created along with the activity on the main thread, so its messages are handled on that
     * thread.
     */
    private Handler loadHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

            case 1:
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                updateEmptyState();
                // The adapter is created only once loading ends. Before that the list view has no
                // adapter, and updateEmptyState has just chosen the tip from the filled list.
                langAdapter = new LangListAdapter(context, langItems);
                langListView.setAdapter(langAdapter);
                break;
            default:
                break;
            }
        }

    };

    /**
     * 单击事件处理
     *
     * @param view
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {
        case R.id.back_layout:
            finish();
            break;
        default:
            break;
        }
    }

    @Override
    public void finish() {
        // On confirm, the code is saved and the resource locale is set. For example, fr becomes
        // new Locale("fr"). MainActivity then starts with NEW_TASK and CLEAR_TASK, which clears
        // the old task so the new screen loads under that locale.
        super.finish();
        if (langChanged) {
            AppSettings.getInstance().setLanguage(originalLang);

            // The code default means following the device, so Locale.getDefault() is applied
            // instead of a fixed language.
            if (originalLang.equals("default")) {
                Locale locale = Locale.getDefault();
                Configuration config = context.getResources().getConfiguration();
                DisplayMetrics dm = context.getResources().getDisplayMetrics();
                config.locale = locale;
                context.getResources().updateConfiguration(config, dm);
            } else {
                Locale locale = new Locale(originalLang);
                Configuration config = context.getResources().getConfiguration();
                DisplayMetrics dm = context.getResources().getDisplayMetrics();
                config.locale = locale;
                context.getResources().updateConfiguration(config, dm);
            }

            Intent intent = new Intent(LangListActivity.this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }

        // From here langItems is null, a case updateEmptyState checks for.
        langItems = null;
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    private void updateEmptyState() {
        if (langItems != null) {
            // An empty list shows the centred tip and hides the top one, and any entries show the
            // top tip instead.
            if (langItems.size() == 0) {
                tipTopView.setVisibility(View.GONE);
                tipCenterView.setVisibility(View.VISIBLE);
            } else {
                tipTopView.setVisibility(View.VISIBLE);
                tipCenterView.setVisibility(View.GONE);
            }
        }

    }

    @Override
    protected void onDestroy() {
        // Dismisses a loading dialog that is still up, so it is not left attached to a destroyed
        // window.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A shared flag: false while this screen is paused and true again in onResume.
        AppApplication.isFront = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppApplication.isFront = true;

    }

}
