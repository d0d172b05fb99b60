#ifdef GL_ES
precision mediump float;
#endif
varying vec4 v_color;
varying vec2 v_texCoords;
uniform sampler2D u_texture;
// swings between about -0.3 and 0.3, so a firefly glows between 0.4 and 1
uniform float alpha_down;
uniform float r;
uniform float g;
uniform float b;

void main() {
	vec4 color = v_color * texture2D(u_texture, v_texCoords);
	gl_FragColor = vec4(color.r * r, color.g * g, color.b * b, color.a * (0.7 + alpha_down));
}
