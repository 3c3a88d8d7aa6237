/*
 * Gives dialog fragments a shared frame: a subclass names its layout, gravity and content setup,
 * and this class inflates the layout, wires optional cancel and confirm buttons to overridable
 * handlers, and widens the window to full width over a transparent background. The lifecycle sets
 * the order: onAttach stores the context, onCreateView fills rootView and then calls setupViews
 * and setupContent, and onStart applies getGravity.
 */
package app.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.dapp.guangzhou.internetnotaryoffice.R;

public class BaseDialogFragment extends DialogFragment {

    /**
     * Set in onCreateView before setupViews and setupContent run, so subclasses can find their
     * views through it.
     */
    protected View rootView;
    protected Context context;

    @Override
    public void onStart() {
        super.onStart();
        // Runs after super.onStart so the dialog's window exists; the gravity comes from the
        // subclass, for example Gravity.BOTTOM in BottomListDialog.
        Window window = requireDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = getGravity();

        // 设置对话框宽度为屏幕宽度
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);

        //去掉默认背景
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void onAttach(Context context) {
        this.context = context;
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // 去掉默认标题
        requireDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Inflated with attachToRoot false; the returned view becomes the dialog's content, which
        // is why the title feature is requested first.
        rootView = inflater.inflate(getLayoutId(), container, false);
        TextView cancleView = rootView.findViewById(R.id.dialog_c_c_cancle);
        TextView confirmView = rootView.findViewById(R.id.dialog_c_c_confirm);

        // Either button may be absent from a subclass layout; a null lookup just leaves that
        // button unwired.
        if (cancleView != null) {
            cancleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCancelClick(v);
                }
            });
        }

        if (confirmView != null) {
            confirmView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onConfirmClick(v);
                }
            });
        }

        // setupViews runs before setupContent, and both run after the button listeners are
        // attached.
        setupViews();
        setupContent();

        return rootView;
    }

    /**
     * Subclasses must override getGravity, getLayoutId and setupContent; these base versions throw
     * a NullPointerException.
     */
    protected int getGravity() {
        throw null;
    }

    protected int getLayoutId() {
        throw null;
    }

    /**
     * Optional hook; the default does nothing.
     */
    protected void setupViews() {
    }

    protected void setupContent() {
        throw null;
    }

    /**
     * Both buttons default to dismiss(); override to act before or instead of it.
     */
    protected void onCancelClick(View view) {
        dismiss();
    }

    protected void onConfirmClick(View view) {
        dismiss();
    }
}
