#ifdef GL_ES
precision mediump float;
#endif
varying vec4 v_color;
varying vec2 v_texCoords;
uniform sampler2D u_texture;
// 0 at rest, falling to -1 while the next image fades in underneath
uniform float alpha_down;

void main() {
	vec4 color = v_color * texture2D(u_texture, v_texCoords);
	gl_FragColor = vec4(color.rgb, color.a + alpha_down);
}
