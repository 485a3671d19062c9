/*
 * Android R-style holder of three integer identifier constants, read as static fields; the private
 * constructor blocks instantiation from outside.
 */
package androidx.fragment;

public final class R$id {
    public static final int fragment_container_view_tag = 2131362096;
    public static final int special_effects_controller_view_tag = 2131362374;
    public static final int visible_removing_fragment_view_tag = 2131362497;

    private R$id() {
    }
}
