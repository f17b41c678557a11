/*
 * Reads the requirement artifact stored for an AI project. The project table is the plug-in's own
 * (T_AI_PROJECT, created by db/bos-designer-ai.sql) and holds one row per project with its current
 * artifact JSON. The read goes through the host's raw SQL API on the metadata route, with the
 * project id as a parameter; a missing row or an empty column reads as no artifact.
 */
package kd.bos.designer.ai.dao;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

/**
 * AI 项目数据访问。
 */
public class AiProjectDAO {

    private static final String SELECT_ARTIFACT = "SELECT FARTIFACT_JSON FROM T_AI_PROJECT WHERE FID = ?";

    public AiProjectDAO() {
    }

    /**
     * 读取项目当前的需求产物 JSON。
     *
     * @param projectId 项目 ID
     * @return artifact_json；项目不存在或未生成产物时返回 null
     */
    public String getCurrentArtifactJson(long projectId) {
        return DB.query(DBRoute.meta, SELECT_ARTIFACT, new Object[]{projectId}, rs -> {
            if (!rs.next()) {
                return null;
            }
            String json = rs.getString(1);
            // A blank column is treated like a missing artifact, so the caller reports it as such
            // instead of failing in the JSON parser.
            return json == null || json.trim().isEmpty() ? null : json;
        });
    }
}
