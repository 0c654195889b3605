/*
 * Holds the desk screen's meshes and textures: the constructor builds six shared static meshes
 * once, sized from ScreenLayout, and load later creates their GL buffers and loads every texture
 * through the Renderer. Static meshes and footerTexture are shared by all instances, while the
 * other textures belong to each instance and are replaced on every load. The wallpaper texture is
 * chosen from a stored index, with the app's preferences taking precedence over the system
 * setting.
 */
package jp.co.welrirel.exapps.deskapp.layout;

import android.content.Context;
import android.provider.Settings;

import javax.microedition.khronos.opengles.GL11;

import jp.co.welrirel.graphics.scene.Cube;
import jp.co.welrirel.graphics.scene.QuadMesh;
import jp.co.welrirel.graphics.scene.Renderer;
import jp.co.welrirel.texture.Texture;
import jp.co.welrirel.util.DrawableIds;
import jp.co.welrirel.util.BookAppUtil;
import jp.co.welrirel.util.log.LogUtil;

/**
 * DeskDraw で使う画像リソースをロードする
 */
public final class DeskResources {
    /* log tag */
    private static final String TAG = "DeskDrawResources";

    public static QuadMesh unitSprite;

    public static QuadMesh unitSpriteAlt;

    public static QuadMesh backgroundMesh;

    public static QuadMesh screenMesh;

    public static QuadMesh selectionSprite;

    public static Cube spriteBatch;

    /**
     * Stored wallpaper indices 0, 1 and 2 select the first, second and third desk wallpaper
     * drawables.
     */
    private static final int WALLPAPER_INDEX_TWO = 2;
    private static final int WALLPAPER_INDEX_ONE = 1;
    private static final int WALLPAPER_INDEX_DEFAULT = 0;

    public Texture headerTexture;

    public Texture wallpaperTexture;

    public Texture highlightTexture;
    
    public Texture focusTexture;
    
    public Texture pressTexture;

    /**
     * Static, unlike the other textures, so each load of any instance replaces it for all of them.
     */
    public static Texture footerTexture;

    public Texture shelfTexture;

    public Texture bookTexture;

    public Texture tagTexture;

    public Texture coverTexture;

    public Texture shadowTexture;

    public Texture frameTexture;

    public Texture labelTexture;

    public Texture iconTextureP;

    public Texture iconTextureQ;

    public Texture iconTextureR;

    private static final int HEADER_RES = DrawableIds.deskHeader;

    private static final int SHELF_RES = DrawableIds.deskShelf;

    private static final int BOOK_RES = DrawableIds.deskBook;

    private static final int FRAME_RES = DrawableIds.deskFrame;

    private static final int LABEL_RES = DrawableIds.deskLabel;

    private static final int TAG_RES = DrawableIds.deskTag;

    private static final int COVER_RES = DrawableIds.deskCover;

    private static final int SHADOW_RES = DrawableIds.deskShadow;

    private Context context;

    /**
     * コンストラクタ
     */
    public DeskResources(Context context) {
        // コンテキスト保持
        this.context = context;

        initSharedSprites();
    }


    private void initSharedSprites() {
        // Layout values are read once per instance; width is the divisor applied to the pixel
        // sizes below.
        float scale = ScreenLayout.getInstance().getTickMargin();
        float squareSize = ScreenLayout.getInstance().getTickInset();
        float width = ScreenLayout.getInstance().getStatusBarHeightA();
        float height = ScreenLayout.getInstance().getStatusBarHeightB();

        float uvScaleY = squareSize / width;
        float uvScaleX = scale / width;
        // shared meshes are created only once
        if (unitSprite == null) {
            unitSprite = QuadMesh.create(1.0f, 1.0f);
            unitSpriteAlt = QuadMesh.create(1.0f, 1.0f);
            // With width 480 and scale 24, uvScaleX is 0.05 and the width argument is 128 / 480 *
            // 0.05, about 0.0133.
            selectionSprite = QuadMesh.create(128.0f / width * uvScaleX, 32.0f / width
                    * uvScaleY);
            // A two-by-two mesh whose last arguments are the rounded height, then the rounded
            // width.
            backgroundMesh =
                    QuadMesh.create(2.0f, 2.0f, Math.round(height),
                            Math.round(width));

            ScreenLayout layout = ScreenLayout.getInstance();
            screenMesh =
                    QuadMesh.create(layout.getArcO() / width,
                            layout.getArcP() / width, Math.round(scale), Math.round(squareSize));

            spriteBatch = new Cube();
        }
    }

    /**
     * テクスチャロード処理
     */
    private void loadTextures(Renderer r, GL11 gl11) {

        // Each mesh's buffers are freed before being created again, so every load rebuilds them;
        // the meshes exist because the constructor always runs initSharedSprites first.
        unitSprite.freeBuffers(gl11);
        unitSprite.createBuffers(gl11);
        unitSpriteAlt.freeBuffers(gl11);
        unitSpriteAlt.createBuffers(gl11);
        selectionSprite.freeBuffers(gl11);
        selectionSprite.createBuffers(gl11);
        backgroundMesh.freeBuffers(gl11);
        backgroundMesh.createBuffers(gl11);
        screenMesh.freeBuffers(gl11);
        screenMesh.createBuffers(gl11);


        this.headerTexture = r.loadTexture(HEADER_RES, false);

        // Settings.System supplies the base value, 0 when missing; a value in the app's wallpaper
        // preferences then overrides it. Settings 1 with preference 2 gives 2, settings 1 with no
        // preference gives 1, and neither gives 0.
        int index = DeskResources.WALLPAPER_INDEX_DEFAULT;
        try {
            index = Settings.System.getInt(this.context.getContentResolver(), "wallpaper_index");
        }
        catch (Settings.SettingNotFoundException e) {
            // 例外発生時
            LogUtil.debug(TAG, "setting not found use default value.");
        }
        // The tools' wallpaper screen keeps the choice in its preferences (apps can't write Settings.System).
        index = context.getSharedPreferences(BookAppUtil.WALLPAPER_DIR_NAME, 0).getInt(BookAppUtil.WALLPAPER_INDEX_KEY, index);

        int wallpaperResId;
        switch (index) {

        case WALLPAPER_INDEX_DEFAULT:
            wallpaperResId = DrawableIds.deskWallpaper1;
            break;

        case WALLPAPER_INDEX_ONE:
            wallpaperResId = DrawableIds.deskWallpaper2;
            break;

        case WALLPAPER_INDEX_TWO:
            wallpaperResId = DrawableIds.deskWallpaper3;
            break;

        // Any other index, such as 5, falls back to the first wallpaper, like index 0.
        default:
            wallpaperResId = DrawableIds.deskWallpaper1;
            break;
        }
        this.wallpaperTexture = r.loadTexture(wallpaperResId, false);

        this.shelfTexture = r.loadTexture(SHELF_RES, false);

        this.bookTexture = r.loadTexture(BOOK_RES, false);

        this.tagTexture = r.loadTexture(TAG_RES, false);

        this.coverTexture = r.loadTexture(COVER_RES, false);

        this.shadowTexture = r.loadTexture(SHADOW_RES, false);

        this.frameTexture = r.loadTexture(FRAME_RES, false);

        this.labelTexture = r.loadTexture(LABEL_RES, false);

        // Only the header among this first batch of textures is preloaded.
        r.preload(headerTexture);

        spriteBatch.releaseBuffers(gl11);
        spriteBatch.loadBuffers(gl11);

        this.iconTextureP = r.loadTexture(DrawableIds.deskIconP, false);
        this.iconTextureQ = r.loadTexture(DrawableIds.deskIconQ, false);
        this.iconTextureR = r.loadTexture(DrawableIds.deskIconR, false);
        r.preload(iconTextureP);
        r.preload(iconTextureQ);
        r.preload(iconTextureR);

        // Three separate texture objects are created from the same highlight drawable, one each
        // for highlight, focus and press.
        this.highlightTexture = r.createTexture(DrawableIds.deskHighlight);
        this.focusTexture = r.createTexture(DrawableIds.deskHighlight);
        this.pressTexture = r.createTexture(DrawableIds.deskHighlight);

        footerTexture = r.createTexture(DrawableIds.deskFooter);
        r.preload(footerTexture);
    }

    /**
     * Must run with a live GL11 after construction; it is the only route to loadTextures.
     */
    public void load(Renderer r, GL11 gl11) {

        loadTextures(r, gl11);

    }
}
