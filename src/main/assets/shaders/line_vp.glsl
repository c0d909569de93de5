Placeholder: stands in for the EON engine's data file shaders/line_vp.glsl, which is not part of this project.
