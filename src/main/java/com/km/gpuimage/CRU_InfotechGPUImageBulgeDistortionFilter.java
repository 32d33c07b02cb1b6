/*
 * Fragment shaders for GPUImage that read two uniforms: a centre and a time in seconds. Subclasses
 * pass their own shader source through the protected constructor. onInit looks up both uniform
 * locations once the program exists. Before every draw, onDrawArraysPre uploads the current centre
 * and the seconds elapsed since the filter was built. So a new centre from setCenter, and the
 * clock, take effect on the next frame.
 */
package com.km.gpuimage;

import android.graphics.PointF;
import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

import java.util.Locale;

/**
 * Magnifies the picture around a centre given in texture coordinates (0 to 1 on each axis).
 * The Droste effects extend it with shaders of their own and read the same centre, and a time in
 * seconds that this filter updates on every frame.
 */
public class CRU_InfotechGPUImageBulgeDistortionFilter extends GPUImageFilter {

	/**
	 * Worked through: at the centre k is 0, so a pixel samples from half as far out. When
	 * length(d) is 0.25 or more, k is 1 and the pixel keeps its own colour.
	 */
	public static final String BULGE_FRAGMENT_SHADER = ""
			+ "precision highp float;\n"
			+ "varying vec2 textureCoordinate;\n"
			+ "uniform sampler2D inputImageTexture;\n"
			+ "uniform vec2 center;\n"
			+ "const float RADIUS = 0.25;\n"
			+ "void main() {\n"
			+ "  vec2 d = textureCoordinate - center;\n"
			// Inside the radius, points are drawn from nearer the centre: half way at the
			// centre, not at all at the rim.
			+ "  float k = smoothstep(0.0, 1.0, min(length(d) / RADIUS, 1.0));\n"
			+ "  gl_FragColor = texture2D(inputImageTexture, center + d * mix(0.5, 1.0, k));\n"
			+ "}\n";

	private PointF center = new PointF(0.5f, 0.5f);
	private int centerLocation;
	private int timeLocation;
	/**
	 * Set once when the filter is built, so the time uniform counts from construction rather than
	 * from the first draw.
	 */
	private final long startTime = System.currentTimeMillis();

	public CRU_InfotechGPUImageBulgeDistortionFilter() {
		this(BULGE_FRAGMENT_SHADER);
	}

	protected CRU_InfotechGPUImageBulgeDistortionFilter(String fragmentShader) {
		super(NO_FILTER_VERTEX_SHADER, fragmentShader);
	}

	/**
	 * The Droste shader: the frame repeated inside itself about the centre, each copy half the
	 * size of the one around it. With twist, the nesting is wound into a spiral: one turn about
	 * the centre leads one copy inward. speed zooms into the nesting by that many copies a second.
	 * A zoom by one copy or a full turn maps the nesting onto itself, so the picture stays seamless.
	 */
	protected static String drosteShader(boolean twist, float speed) {
		// Locale.US keeps the decimal point a dot in the %.6f constants, which GLSL needs. With
		// twist on, TWIST is ln 2 / 2π, about 0.110318. So a full turn of a (2π) adds ln 2 to the
		// log radius, which is exactly one copy.
		return String.format(Locale.US, ""
				+ "precision highp float;\n"
				+ "varying vec2 textureCoordinate;\n"
				+ "uniform sampler2D inputImageTexture;\n"
				+ "uniform vec2 center;\n"
				+ "uniform float time;\n"
				+ "const float LOG_RATIO = -0.6931472;\n"
				+ "const float TWIST = %.6f;\n"
				+ "const float SPEED = %.6f;\n"
				// 1 on the frame's edge, 0 at the centre, growing linearly outward along each ray.
				+ "float frameNorm(vec2 d, vec2 c) {\n"
				+ "  return max(max(d.x / (1.0 - c.x), -d.x / c.x), max(d.y / (1.0 - c.y), -d.y / c.y));\n"
				+ "}\n"
				+ "void main() {\n"
				+ "  vec2 c = clamp(center, 0.05, 0.95);\n"
				+ "  vec2 d = textureCoordinate - c;\n"
				// In log-polar coordinates a copy is a shift of LOG_RATIO in log distance. The time
				// shift goes to the radius after the twist, so that it zooms without turning.
				+ "  float l = log(max(length(d), 0.0001));\n"
				+ "  float a = atan(d.y, d.x);\n"
				+ "  d = exp(l + TWIST * a + LOG_RATIO * fract(time * SPEED))"
				+ " * vec2(cos(a - TWIST * l), sin(a - TWIST * l));\n"
				// The level k of the copy this point lies in; scaled up by 2^k it falls in the
				// outer ring of the frame, which every copy shows.
				+ "  float k = floor(log(max(frameNorm(d, c), 0.0001)) / LOG_RATIO);\n"
				+ "  gl_FragColor = texture2D(inputImageTexture, c + d * exp(-k * LOG_RATIO));\n"
				+ "}\n", twist ? Math.log(2) / (2 * Math.PI) : 0, speed);
	}

	@Override
	public void onInit() {
		super.onInit();
		// These lookups must follow super.onInit, which builds the program. The plain bulge shader
		// declares no time uniform, so timeLocation is -1 there, and GLES ignores uploads to
		// location -1.
		centerLocation = GLES20.glGetUniformLocation(getProgram(), "center");
		timeLocation = GLES20.glGetUniformLocation(getProgram(), "time");
	}

	/**
	 * Keeps the point itself, so that later changes to it move the centre too.
	 */
	public void setCenter(PointF center) {
		this.center = center;
	}

	@Override
	protected void onDrawArraysPre() {
		GLES20.glUniform2f(centerLocation, center.x, center.y);
		// The milliseconds are divided as floats. At speed 0.5, 3 seconds give fract(1.5) = 0.5,
		// which is half a copy into the zoom.
		GLES20.glUniform1f(timeLocation, (System.currentTimeMillis() - startTime) / 1000f);
	}
}
