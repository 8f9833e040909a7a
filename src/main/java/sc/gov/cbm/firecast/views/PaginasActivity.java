package sc.gov.cbm.firecast.views;

/**
 * Páginas da intranet abertas pelos menus ("cobom"): a mesma tela de SocialActivity.
 */
public class PaginasActivity extends SocialActivity {
}
