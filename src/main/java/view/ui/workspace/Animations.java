/*
 * Provides a helper that loads the del_down animation resource through an Android context given by
 * the caller.
 */
package view.ui.workspace;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.pritevo.def.R;

public class Animations {

    Animation DelUp, DelDown;

    public Animations() {

    }

    /**
     * Each call loads and returns a new Animation instance.
     */
    public Animation getDownAnimation(Context context) {

        return AnimationUtils.loadAnimation(context, R.anim.del_down);
    }
}
