-- Schema of the bos-designer-ai plug-in's own tables.
-- AI projects: one row per project with its current requirement artifact (JSON), read by AiProjectDAO.
CREATE TABLE T_AI_PROJECT (
    FID BIGINT NOT NULL PRIMARY KEY,
    FARTIFACT_JSON CLOB
);
