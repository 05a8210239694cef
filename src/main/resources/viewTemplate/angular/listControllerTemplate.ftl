/**
 * ${js.title} 列表
 * @author ${js.authorName} ${js.time}
 */
angular.module('${js.appName}').controller('${js.busiName}ListController', ['$scope', '$state', '${js.busiName}Service', function ($scope, $state, service) {
    $scope.search = {};
    $scope.list = [];
    $scope.query = function () {
        service.queryAll($scope.search).then(function (response) {
            $scope.list = response.data.data;
        });
    };
    $scope.add = function () {
        $state.go('${js.fullBusiState}.add');
    };
    $scope.modify = function (row) {
        $state.go('${js.fullBusiState}.modify', {id: row['${js.idColName}']});
    };
    $scope.remove = function (row) {
        service.delById(row['${js.idColName}']).then($scope.query);
    };
    $scope.query();
}]);
