package androidx.lifecycle.viewmodel.savedstate;

/**
 * Holds the same value as the viewmodel ktx package's constant.
 */
public final class R$id {
    public static final int view_tree_view_model_store_owner = 2131297380;
}
