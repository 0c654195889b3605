/*
 * Holds a cube whose corners lie at plus or minus one as vertex, index and texture-coordinate
 * arrays. loadBuffers copies these into native-order direct buffers and uploads them as OpenGL
 * buffer objects, each created only while its id is still zero. For each frame, bindBuffers points
 * the vertex and texture arrays at those objects, draw or drawUnlit renders the 36 indices as 12
 * triangles, and unbindBuffers clears both buffer bindings. releaseBuffers deletes the GL objects
 * and zeroes the ids but keeps the nio buffers, so a later bindBuffers can upload them again; this
 * relies on loadBuffers having run at least once.
 */
package jp.co.welrirel.graphics.scene;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL11;

import jp.co.welrirel.util.log.LogUtil;

/**
 * Textured cube mesh backed by OpenGL buffer objects.
 *
 */
public class Cube {
    private static String TAG = "Cube";
    private FloatBuffer vertexBuffer;
    private ShortBuffer indexBuffer;
    private FloatBuffer texCoordBuffer;
    /**
     * Half the edge length: every coordinate below is plus or minus this value, so the edge spans
     * 2 units.
     */
    private final float size = 1.0f;

    /**
     * Entries 0-7 are the eight distinct corners; entries 8-13 repeat corners 5, 4, 5, 1, 4 and 0
     * so those positions can carry different texture coordinates. The count of 14 must match the
     * 14 pairs in texCoords.
     */
    private final float[] vertices = {
            -size, -size, -size,
            size, -size, -size,
            size,  size, -size,
            -size,  size, -size,
            -size, -size,  size,
            size, -size,  size,
            size,  size,  size,
            -size,  size,  size,
            size, -size,  size,
            -size, -size,  size,
            size, -size,  size,
            size, -size, -size,
            -size, -size,  size,
            -size, -size, -size,
    };

    /**
     * Six faces of two triangles each, 36 indices in all, which draw relies on through its 12 * 3
     * count. Elements 24-29 (0,1,8 and 0,8,9) are the triangles copied into the line index buffer.
     */
    private final short[] indices = {
            6,10,11, 6,11,2,
            4,5,6, 4,6,7,
            3,12,7, 3,13,12,
            1,3,2, 0,3,1,
            0,1,8, 0,8,9,
            2,7,6, 2,3,7,
    };

    /**
     * One (u, v) pair per vertex in the same order as vertices, each value a multiple of a quarter
     * of the texture.
     */
    private final float[] texCoords = {
            // Front
            1.f/2.f, 3.f/4.f, //0
            1.f/4.f, 3.f/4.f,
            1.f/4.f, 2.f/4.f,
            1.f/2.f, 2.f/4.f, //3

            // Back
            1.f/2.f, 0.f,
            1.f/4.f, 0.f,
            1.f/4.f, 1.f/4.f,
            1.f/2.f, 1.f/4.f, //7

            1.f/4.f, 1.f,
            1.f/2.f, 1.f,
            0.f,     1.f/4.f,
            0.f,     2.f/4.f, //11

            3.f/4.f, 1.f/4.f,
            3.f/4.f, 2.f/4.f //13
    };

    /**
     * Zero means no GL buffer exists yet; the upload blocks test for it, and releaseBuffers resets
     * every id to it.
     */
    private int		indexBufferId = 0;
    private int		lineIndexBufferId = 0;
    private int		vertexBufferId = 0;
    private int		texCoordBufferId = 0;

    /**
     * Build assist array for normals */
    static private FloatBuffer buildNormalBuffer (FloatBuffer vertices, ShortBuffer indices) {
        // Computes smooth per-vertex normals. Each triangle's unnormalized face normal is added to
        // all three of its vertices, so larger triangles weigh more, and each sum is then
        // normalized.
        FloatBuffer normals;

        // indices.get() advances the position, so the loop starts from the front and reads three
        // indices per pass; it assumes the limit is a multiple of three.
        indices.position(0);
        int size = vertices.limit() / 3;
        float [][] normal = new float [size][3];

        for (int i = 0; i < indices.limit(); i += 3) {
            short index0 = indices.get();
            short index1 = indices.get();
            short index2 = indices.get();

            float[] n = computeFaceNormal(index0, index1, index2, vertices);

            accumulate(normal[index0], n);
            accumulate(normal[index1], n);
            accumulate(normal[index2], n);
        }

        // vertices.limit() * 32 / 8 gives four bytes per float, one float per vertex component.
        // The returned buffer is left positioned after its last element.
        ByteBuffer buffer = ByteBuffer.allocateDirect(vertices.limit() * 32 / 8);
        buffer.order(ByteOrder.nativeOrder());
        normals = buffer.asFloatBuffer();

        for (int i = 0; i < normal.length; i++) {
            // A vertex used by no triangle keeps a zero sum here, and normalize divides it by a
            // zero length.
            normalize(normal[i]);
            normals.put(normal[i]);
        }

        return (normals);
    }

    /** Accumulate the values */
    static private void accumulate (float []target, float source[] ) {
        target[0] += source[0];
        target[1] += source[1];
        target[2] += source[2];
    }

    /** compute the face's normal */
    static private float[] computeFaceNormal (short i1, short i2, short i3, FloatBuffer buffer ) {
        // Reads the three corners at index * 3 in the buffer and returns the cross product (b - a)
        // x (c - a). Its direction follows the winding order and its length is twice the
        // triangle's area. The buffer's position is left after the third corner.
        float[] v1v0 = new float[3];
        float[] v2v0 = new float[3];
        float[] c = new float[3];
        float[] a0 = new float[3];
        float[] b0 = new float[3];
        float[] a = new float[3];

        buffer.position(i1 * 3);
        buffer.get(a0);
        buffer.position(i2 * 3);
        buffer.get(b0);
        buffer.position(i3 * 3);
        buffer.get(c);

        v1v0[0] = b0[0] - a0[0];
        v1v0[1] = b0[1] - a0[1];
        v1v0[2] = b0[2] - a0[2];
        v2v0[0] = c[0] - a0[0];
        v2v0[1] = c[1] - a0[1];
        v2v0[2] = c[2] - a0[2];
        a[0] = v1v0[1] * v2v0[2] - v1v0[2] * v2v0[1];
        a[1] = v1v0[2] * v2v0[0] - v1v0[0] * v2v0[2];
        a[2] = v1v0[0] * v2v0[1] - v1v0[1] * v2v0[0];

        return (a);
    }

    /**
     * Scales the array in place to unit length and returns the same array.
     */
    private static float[] normalize (float[] vector) {
        float length = (float)Math.sqrt(vector[0] * vector[0] + vector[1] * vector[1] + vector[2] * vector[2]);
        vector[0] /= length;
        vector[1] /= length;
        vector[2] /= length;
        return (vector);
    }

    /**
     * Sets up LIGHT1 with white diffuse and specular and black ambient. The position's w of 1
     * makes it a point light at (500, 500, -500). Lighting is two-sided with smooth shading, and
     * COLOR_MATERIAL lets the current color drive the material.
     */
    private void enableLighting (GL11 gl) {
        //
        // Enable default lighting.
        gl.glEnable(GL11.GL_LIGHTING);
        {
            float[] specular = { 1, 1, 1, 1 };
            float[] diffuse = { 1, 1, 1, 1 };
            float[] ambient = { 0, 0, 0, 1 };
            gl.glLightfv(GL11.GL_LIGHT1, GL11.GL_SPECULAR, specular, 0);
            gl.glLightfv(GL11.GL_LIGHT1, GL11.GL_DIFFUSE, diffuse, 0);
            gl.glLightfv(GL11.GL_LIGHT1, GL11.GL_AMBIENT, ambient, 0);
            float[] position = { 500, 500, -500, 1 };
            gl.glLightfv(GL11.GL_LIGHT1, GL11.GL_POSITION, position, 0);

            gl.glLightf(GL11.GL_LIGHT1, GL11.GL_CONSTANT_ATTENUATION, 0.0025f);

            gl.glShadeModel(GL11.GL_SMOOTH);
            gl.glLightModelf(GL11.GL_LIGHT_MODEL_TWO_SIDE, GL11.GL_TRUE);
            gl.glEnable(GL11.GL_LIGHT1);
        }

        //
        // Let material follow the current color.
        gl.glEnable(GL11.GL_COLOR_MATERIAL);
    }

    /**
     * Only LIGHT1 and LIGHTING are switched off; color material, shade model and two-sided mode
     * stay as enableLighting left them.
     */
    private void disableLighting (GL11 gl) {
        gl.glDisable(GL11.GL_LIGHT1);
        gl.glDisable(GL11.GL_LIGHTING);
    }

    public void loadBuffers (GL11 gl) {
        // Four bytes per float. GL reads direct buffers in native byte order, which the order call
        // sets before the view is created.
        ByteBuffer buffer = ByteBuffer.allocateDirect(vertices.length * 4);

        // Tell in which byte-order data to be processed.
        buffer.order(ByteOrder.nativeOrder());

        // Instantiate the nio buffer from raw bytes with direct memory.
        vertexBuffer = buffer.asFloatBuffer();
        vertexBuffer.put(vertices);
        // Rewinds so later reads and uploads start at the first element.
        vertexBuffer.position(0);

        // Data for index buffer
        buffer = ByteBuffer.allocateDirect(indices.length * 2);

        // Set our buffer to system hardware's native byte order.
        buffer.order(ByteOrder.nativeOrder());

        // Save data of index buffer.
        indexBuffer = buffer.asShortBuffer();
        indexBuffer.put(indices);
        indexBuffer.position(0);

        // Texture coordinate data.
        buffer = ByteBuffer.allocateDirect(texCoords.length * 4);

        buffer.order(ByteOrder.nativeOrder());
        texCoordBuffer = buffer.asFloatBuffer();
        texCoordBuffer.put(texCoords);
        texCoordBuffer.position(0);

        // Register buffers to OpenGL as needed.
        if (texCoordBufferId == 0) {
            FloatBuffer texCoords = texCoordBuffer;
            int[] buffers = new int[1];
            gl.glGenBuffers(1, buffers, 0);
            this.texCoordBufferId = buffers[0];
            gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, texCoordBufferId);
            texCoords.position(0);
            gl.glBufferData(GL11.GL_ARRAY_BUFFER, texCoords.limit() * 4, texCoords, GL11.GL_STATIC_DRAW);
        }


        if (vertexBufferId == 0) {
            FloatBuffer vertices = vertexBuffer;
            int[] buffers = new int[1];
            gl.glGenBuffers(1, buffers, 0);
            this.vertexBufferId = buffers[0];
            gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, vertexBufferId);
            vertices.position(0);
            gl.glBufferData(GL11.GL_ARRAY_BUFFER, vertices.limit() * 4, vertices, GL11.GL_STATIC_DRAW);
        }

        if (indexBufferId == 0) {
            ShortBuffer indices = indexBuffer;
            int[] buffers = new int[1];
            gl.glGenBuffers(1, buffers, 0);
            this.indexBufferId = buffers[0];
            gl.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, indexBufferId);
            indices.position(0);
            gl.glBufferData(GL11.GL_ELEMENT_ARRAY_BUFFER, indices.limit() * 2, indices, GL11.GL_STATIC_DRAW);
        }

        if (lineIndexBufferId == 0) {
            ShortBuffer indices = indexBuffer;
            int[] buffers = new int[1];
            gl.glGenBuffers(1, buffers, 0);
            this.lineIndexBufferId = buffers[0];
            gl.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, lineIndexBufferId);
            // Puts the index buffer at element 24, so the upload of 6 * 2 bytes takes the six
            // indices 0,1,8,0,8,9. The index buffer stays at that position afterwards.
            indices.position(6 * 4 * 1);
            gl.glBufferData(GL11.GL_ELEMENT_ARRAY_BUFFER, 6 * 2, indices, GL11.GL_STATIC_DRAW);
        }
    }

    public void draw (GL11 gl, boolean lit) {
        // Any lit request is logged and cleared here, so draw always renders without lighting.
        if (lit) {
            LogUtil.error(TAG, "Light is no longer supported! Force disable lighting.");
            lit = false;
        }

        if (lit) {
            enableLighting(gl);
        }

        // Draw indices.
        gl.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, indexBufferId);
        // Draws all 36 indices from offset 0 of the bound element buffer. The vertex and texture
        // pointers must already have been set by bindBuffers.
        gl.glDrawElements(GL11.GL_TRIANGLES, 12 * 3, GL11.GL_UNSIGNED_SHORT, 0);

        if (lit) {
            disableLighting(gl);
        }
    }

    public void releaseBuffers (GL11 gl) {
        // glDeleteBuffers skips zero names, so ids that were never created are harmless. Zeroing
        // the ids afterwards makes the next load or bind create new objects from the kept nio
        // buffers.
        int [] buffers = { indexBufferId, lineIndexBufferId, vertexBufferId, texCoordBufferId };
        gl.glDeleteBuffers(buffers.length, buffers, 0);
        indexBufferId = lineIndexBufferId = vertexBufferId = texCoordBufferId = 0;
    }

    public void bindBuffers (GL11 gl) {
        // Register buffers to OpenGL as needed.
        if (texCoordBufferId == 0) {
            FloatBuffer texCoords = texCoordBuffer;
            int[] buffers = new int[1];
            gl.glGenBuffers(1, buffers, 0);
            this.texCoordBufferId = buffers[0];
            gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, texCoordBufferId);
            texCoords.position(0);
            gl.glBufferData(GL11.GL_ARRAY_BUFFER, texCoords.limit() * 4, texCoords, GL11.GL_STATIC_DRAW);
        }

        // glTexCoordPointer and glVertexPointer record whatever array buffer is bound when they
        // are called, so each bind must come before its pointer call. A stride of 0 means tightly
        // packed pairs and triples starting at offset 0.
        gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, texCoordBufferId);
        gl.glEnableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
        gl.glTexCoordPointer(2, GL11.GL_FLOAT, 0, 0);

        if (vertexBufferId == 0) {
            FloatBuffer vertices = vertexBuffer;
            int[] buffers = new int[1];
            gl.glGenBuffers(1, buffers, 0);
            this.vertexBufferId = buffers[0];
            gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, vertexBufferId);
            vertices.position(0);
            gl.glBufferData(GL11.GL_ARRAY_BUFFER, vertices.limit() * 4, vertices, GL11.GL_STATIC_DRAW);
        }

        gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, vertexBufferId);
        gl.glEnableClientState(GL11.GL_VERTEX_ARRAY);
        gl.glVertexPointer(3, GL11.GL_FLOAT, 0, 0);

        if (indexBufferId == 0) {
            ShortBuffer indices = indexBuffer;
            int[] buffers = new int[1];
            gl.glGenBuffers(1, buffers, 0);
            this.indexBufferId = buffers[0];
            gl.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, indexBufferId);
            indices.position(0);
            gl.glBufferData(GL11.GL_ELEMENT_ARRAY_BUFFER, indices.limit() * 2, indices, GL11.GL_STATIC_DRAW);
        }

        if (lineIndexBufferId == 0) {
            ShortBuffer indices = indexBuffer;
            int[] buffers = new int[1];
            gl.glGenBuffers(1, buffers, 0);
            this.lineIndexBufferId = buffers[0];
            gl.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, lineIndexBufferId);
            indices.position(6 * 4 * 1);
            gl.glBufferData(GL11.GL_ELEMENT_ARRAY_BUFFER, 6 * 2, indices, GL11.GL_STATIC_DRAW);
        }
    }

    /**
     * Only the buffer bindings are cleared; the vertex and texture client states enabled in
     * bindBuffers stay on.
     */
    public void unbindBuffers (GL11 gl) {
        gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
        gl.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, 0);
    }

    public void drawUnlit(GL11 gl) {
        draw(gl, false);
    }
}
