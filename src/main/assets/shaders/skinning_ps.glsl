Placeholder: stands in for the EON engine's data file shaders/skinning_ps.glsl, which is not part of this project.
