/*
 * Immediate-mode helpers that copy vertex coordinates into a fresh native-order direct buffer and
 * draw them in opaque red with GL11 line primitives. Each call allocates its own buffer and leaves
 * red as the current GL colour; the caller must already have the vertex array client state
 * enabled, as neither method enables it.
 */
package jp.co.welrirel.exapps.deskapp.drawing;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL11;

import jp.co.welrirel.graphics.scene.Camera3;
import jp.co.welrirel.graphics.scene.Point3;

public class ShapeRenderer {

	public static void drawRectOutline(GL11 gl, Camera3 rect) {

		Point3 pos = rect.getMin();
		Point3 size = rect.getMax();
				
		// Corners at z -0.15 in the order min/min, min/max, max/max, max/min; the draw call reads
		// only the first four vertices.
		float coord[] = { 
		    pos.x ,   pos.y ,   -.15f,
			pos.x,    size.y,   -.15f,
			size.x,   size.y,   -.15f,
			size.x ,  pos.y ,   -.15f,
			0       ,	0	,    0,
		};
		
		// a float is 4 bytes, therefore we multiply the number if 
		// vertices with 4.
		ByteBuffer vbb = ByteBuffer.allocateDirect(coord.length * 4);
		// GL reads the direct buffer as native floats, so the byte order must match the platform.
		vbb.order(ByteOrder.nativeOrder());
		FloatBuffer vertexBuffer = vbb.asFloatBuffer();
		vertexBuffer.put(coord);
		// Rewinds after put, otherwise GL would start reading past the written data.
		vertexBuffer.position(0);

		gl.glColor4f(1.0f, 0.0f, 0.0f, 1.0f);
		gl.glVertexPointer(3, GL11.GL_FLOAT, 0, vertexBuffer);
		gl.glDrawArrays(GL11.GL_LINE_LOOP, 0, 4);
	}


	/**
	 * Draws one segment from pos to size; both are endpoints, including z.
	 */
	public static void drawLine(GL11 gl, Point3 pos, Point3 size) {
		FloatBuffer.wrap( new float[] {
				pos.x, pos.y,   pos.z,
				size.x, size.y, size.z
		} );
		
		float[] lineVerts = { 
			    pos.x ,   pos.y ,   pos.z,
				size.x,   size.y,   size.z,
		    };
		
		
		// a float is 4 bytes, therefore we multiply the number if 
		// vertices with 4.
		ByteBuffer vbb = ByteBuffer.allocateDirect(lineVerts.length * 4);
		vbb.order(ByteOrder.nativeOrder());
		FloatBuffer vertexBuffer = vbb.asFloatBuffer();
		vertexBuffer.put(lineVerts);
		vertexBuffer.position(0);

		gl.glColor4f(1.0f, 0.0f, 0.0f, 1.0f);
		gl.glVertexPointer(3, GL11.GL_FLOAT, 0, vertexBuffer);
		
		gl.glDrawArrays(GL11.GL_LINES, 0, 2);
	}
}
