/*
 * Maps one row of the ast_config table. Its columns follow the layout Asterisk reads for
 * configuration kept in a database: each row holds one var_name/var_val pair under a category of a
 * named configuration file, and is ordered by the category and variable metrics. The SMM
 * annotations bind each field to its column. They rename cmetric, vmetric, varname and varval, and
 * default both metrics and the commented flag to 0. The other members are plain accessors with no
 * logic.
 */
package it.seltevo.asterisk.models;

import com.muscariello.smm.annotations.Field;
import com.muscariello.smm.annotations.FieldAttribute;
import com.muscariello.smm.annotations.Model;
import com.muscariello.smm.annotations.TableIndex;

/**
 * MAP column order:
 *   id,cat_metric,var_metric,commented,filename,category,var_name,var_val
 */
@Model(map="ast_config",name="Configurazione Asterisk")
public class AsteriskConfiguration {
    @Field(attributes={FieldAttribute.PRIMARY_KEY})
    private Integer id;
    
    /**
     * Defaults to 0 when unset, like var_metric below, and each metric has its own index.
     */
    @Field(map="cat_metric",defvalue="0")
    @TableIndex(names={"cmtrindex"})
    private Integer cmetric;
    
    @Field(map="var_metric",defvalue="0")
    @TableIndex(names={"vmtrindex"})
    private Integer vmetric;
    
    /**
     * commented and filename both list the index name cmtindex, so they are declared under the
     * same index.
     */
    @Field(defvalue="0")
    @TableIndex(names={"cmtindex"})
    private Integer commented;
    
    @Field
    @TableIndex(names={"cmtindex"})
    private String filename;
    
    @Field
    private String category;
    
    @Field(map="var_name")
    private String varname;
    
    @Field(map="var_val")
    private String varval;

    public AsteriskConfiguration() {
        
        
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getCmetric() {
        return cmetric;
    }

    public void setCmetric(Integer cmetric) {
        this.cmetric = cmetric;
    }

    public Integer getVmetric() {
        return vmetric;
    }

    public void setVmetric(Integer vmetric) {
        this.vmetric = vmetric;
    }

    public Integer getCommented() {
        return commented;
    }

    public void setCommented(Integer commented) {
        this.commented = commented;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getVarname() {
        return varname;
    }

    public void setVarname(String varname) {
        this.varname = varname;
    }

    public String getVarval() {
        return varval;
    }

    public void setVarval(String varval) {
        this.varval = varval;
    }
    
    
    
    
    
}
