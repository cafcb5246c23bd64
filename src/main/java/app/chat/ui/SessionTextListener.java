package app.chat.ui;

import android.content.Context;

import com.drarezo.im.api.listener.SessionUpdateListener;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.model.IMSession;
import com.drarezo.im.api.model.SessionServicePushInfo;
import com.drarezo.im.api.type.MessageType;
import com.drarezo.util.LocaleHelper;

import java.util.Locale;

/**
 * The session list's text for a session: its last message as MessageTextHelper words it, in the
 * app's language (a service account's push: its title, else its text), marked with that language so the loader
 * asks again when the language changes.
 */
public class SessionTextListener implements SessionUpdateListener {
    private final Context context;

    public SessionTextListener(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public void update(IMSession session, IMMessage message) {
        SessionServicePushInfo push = null;
        if (message.getMessageType() == MessageType.MESSAGE_OTHER) {
            message.serial();
            push = message.getElementPushInfo();
        }
        session.setSubTitle(push != null ? push.getSubTitle(LocaleHelper.getLocale(context).toString())
                : MessageTextHelper.getMessageText(context, message));
        session.putExtra(Locale.class.getSimpleName(), LocaleHelper.getLanguage(context));
    }
}
