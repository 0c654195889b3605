package jp.co.welrirel.graphics.scene;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * Textured rectangle centred on the origin, split into a grid of cells, with texture coordinates
 * 0..1 from the top left. begin makes a mesh current and the static draw methods draw the current
 * mesh, or a unit quad when none is current. Buffer objects follow {@link Cube}.
 */
public class QuadMesh {
    private static QuadMesh current;
    private static QuadMesh unitQuad;

    private final FloatBuffer vertexBuffer;
    private final FloatBuffer texCoordBuffer;
    private final ShortBuffer indexBuffer;
    private final int indexCount;

    private int vertexBufferId = 0;
    private int texCoordBufferId = 0;
    private int indexBufferId = 0;

    private QuadMesh(float width, float height, int columns, int rows) {
        int cols = Math.max(1, columns);
        int rws = Math.max(1, rows);
        int vertexCount = (cols + 1) * (rws + 1);
        float[] vertices = new float[vertexCount * 3];
        float[] texCoords = new float[vertexCount * 2];
        int v = 0;
        int t = 0;
        for (int row = 0; row <= rws; row++) {
            float fy = (float) row / rws;
            for (int col = 0; col <= cols; col++) {
                float fx = (float) col / cols;
                vertices[v++] = (fx - 0.5f) * width;
                vertices[v++] = (0.5f - fy) * height;
                vertices[v++] = 0f;
                texCoords[t++] = fx;
                texCoords[t++] = fy;
            }
        }
        short[] indices = new short[cols * rws * 6];
        int i = 0;
        for (int row = 0; row < rws; row++) {
            for (int col = 0; col < cols; col++) {
                short topLeft = (short) (row * (cols + 1) + col);
                short bottomLeft = (short) (topLeft + cols + 1);
                indices[i++] = topLeft;
                indices[i++] = bottomLeft;
                indices[i++] = (short) (topLeft + 1);
                indices[i++] = (short) (topLeft + 1);
                indices[i++] = bottomLeft;
                indices[i++] = (short) (bottomLeft + 1);
            }
        }
        indexCount = indices.length;
        vertexBuffer = floatBuffer(vertices);
        texCoordBuffer = floatBuffer(texCoords);
        ByteBuffer buffer = ByteBuffer.allocateDirect(indices.length * 2);
        buffer.order(ByteOrder.nativeOrder());
        indexBuffer = buffer.asShortBuffer();
        indexBuffer.put(indices);
        indexBuffer.position(0);
    }

    /** A single-cell quad of the given size. */
    public static QuadMesh create(float width, float height) {
        return new QuadMesh(width, height, 1, 1);
    }

    /** A quad of the given size split into columns by rows cells. */
    public static QuadMesh create(float width, float height, int columns, int rows) {
        return new QuadMesh(width, height, columns, rows);
    }

    private static FloatBuffer floatBuffer(float[] values) {
        ByteBuffer buffer = ByteBuffer.allocateDirect(values.length * 4);
        buffer.order(ByteOrder.nativeOrder());
        FloatBuffer floats = buffer.asFloatBuffer();
        floats.put(values);
        floats.position(0);
        return floats;
    }

    /** Copies the mesh into buffer objects. Until then it draws from client memory. */
    public void createBuffers(GL11 gl) {
        int[] buffers = new int[3];
        gl.glGenBuffers(3, buffers, 0);
        vertexBufferId = buffers[0];
        texCoordBufferId = buffers[1];
        indexBufferId = buffers[2];
        gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, vertexBufferId);
        gl.glBufferData(GL11.GL_ARRAY_BUFFER, vertexBuffer.limit() * 4, vertexBuffer, GL11.GL_STATIC_DRAW);
        gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, texCoordBufferId);
        gl.glBufferData(GL11.GL_ARRAY_BUFFER, texCoordBuffer.limit() * 4, texCoordBuffer, GL11.GL_STATIC_DRAW);
        gl.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, indexBufferId);
        gl.glBufferData(GL11.GL_ELEMENT_ARRAY_BUFFER, indexCount * 2, indexBuffer, GL11.GL_STATIC_DRAW);
        gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
        gl.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, 0);
    }

    /** Deletes the buffer objects, if any. */
    public void freeBuffers(GL11 gl) {
        if (vertexBufferId != 0) {
            int[] buffers = { vertexBufferId, texCoordBufferId, indexBufferId };
            gl.glDeleteBuffers(buffers.length, buffers, 0);
        }
        vertexBufferId = texCoordBufferId = indexBufferId = 0;
    }

    /** Sets the vertex and texture-coordinate arrays to this mesh and makes it current. */
    public void begin(GL10 gl10) {
        GL11 gl = (GL11) gl10;
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        if (vertexBufferId != 0) {
            gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, vertexBufferId);
            gl.glVertexPointer(3, GL10.GL_FLOAT, 0, 0);
            gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, texCoordBufferId);
            gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, 0);
            gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
        } else {
            gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
            gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordBuffer);
        }
        current = this;
    }

    public void bind(GL10 gl) {
        begin(gl);
    }

    /** Turns the arrays off again; no mesh is current afterwards. */
    public void end(GL11 gl) {
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        current = null;
    }

    public void unbind(GL11 gl) {
        end(gl);
    }

    private void drawElements(GL11 gl) {
        if (indexBufferId != 0) {
            gl.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, indexBufferId);
            gl.glDrawElements(GL10.GL_TRIANGLES, indexCount, GL10.GL_UNSIGNED_SHORT, 0);
            gl.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, 0);
        } else {
            indexBuffer.position(0);
            gl.glDrawElements(GL10.GL_TRIANGLES, indexCount, GL10.GL_UNSIGNED_SHORT, indexBuffer);
        }
    }

    /**
     * Draws the current mesh, or a unit quad if none is current. A non-zero offset is a polygon
     * offset, so layers drawn in one plane stay apart.
     */
    public static void draw(GL11 gl, float offset) {
        if (offset != 0f) {
            gl.glEnable(GL10.GL_POLYGON_OFFSET_FILL);
            gl.glPolygonOffset(offset, offset);
        }
        QuadMesh mesh = current;
        if (mesh != null) {
            mesh.drawElements(gl);
        } else {
            if (unitQuad == null) {
                unitQuad = create(1f, 1f);
            }
            unitQuad.begin(gl);
            unitQuad.drawElements(gl);
            unitQuad.end(gl);
        }
        if (offset != 0f) {
            gl.glDisable(GL10.GL_POLYGON_OFFSET_FILL);
        }
    }

    public static void draw(GL11 gl) {
        draw(gl, 0f);
    }

    public static void drawQuad(GL11 gl) {
        draw(gl, 0f);
    }
}
