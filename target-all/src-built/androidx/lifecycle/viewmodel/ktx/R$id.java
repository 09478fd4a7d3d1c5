package androidx.lifecycle.viewmodel.ktx;

/**
 * Holds the same value as the savedstate package's constant.
 */
public final class R$id {
    public static final int view_tree_view_model_store_owner = 2131297380;
}
