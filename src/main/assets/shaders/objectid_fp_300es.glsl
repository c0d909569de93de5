Placeholder: stands in for the EON engine's data file shaders/objectid_fp_300es.glsl, which is not part of this project.
