package intro;

import app.startup.AnonymousInfoFragment;

/**
 * The intro's page on anonymous usernames (AnonymousInfoFragment), shown by IntroActivity's Next.
 */
public class IntroPage extends AnonymousInfoFragment {
}
